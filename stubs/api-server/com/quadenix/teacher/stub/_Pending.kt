package com.quadenix.teacher.stub
internal fun StubApiServer.reviewRoutes() {}
internal fun StubApiServer.exportRoutes() {}
internal fun StubApiServer.studentRoutes() {}
internal fun StubApiServer.membershipRoutes() {}
class PendingReview
class ExportJob
