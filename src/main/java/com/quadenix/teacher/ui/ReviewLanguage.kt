package com.quadenix.teacher.ui

/**
 * The call form the fragments use (reviewLanguage(subject)) for TeacherSubject.reviewLanguage().
 */
internal fun reviewLanguage(subject: TeacherSubject): String = subject.reviewLanguage()
