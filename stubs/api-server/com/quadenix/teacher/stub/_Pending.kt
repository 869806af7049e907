package com.quadenix.teacher.stub
internal fun StubApiServer.studentRoutes() {}
internal fun StubApiServer.membershipRoutes() {}
internal fun StubApiServer.finishPracticeReview(p: PendingReview) {}
