/*
 * Unit tests for the roster text parser: delimiter detection, header and line numbering, the
 * skipped, blank and data-line counts in the summary, and the blocking errors that stop an import.
 */
package com.quadenix.teacher.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RosterImportHelperTest {
    @Test
    fun importsRowsAndReportsSkippedAndBlankLines() {
        // After the BOM, lines are numbered from 1: header 1, 张三 2, empty 3, ",02" 4, ",," 5,
        // unclosed quote 6, 王五 7, and the empty text after the final newline 8.
        val result = parseRosterText("\uFEFF姓名,学号\r\n张三,01\r\n\r\n,02\r\n,,\r\n\"李四,03\r\n王五,04\r\n")

        assertTrue(result.isSuccess)
        assertEquals(RosterDelimiter.COMMA, result.summary.detectedDelimiter)
        assertEquals(1, result.summary.headerLineNumber)
        assertEquals(listOf("张三" to 2, "王五" to 7), result.rows.map { it.name to it.lineNumber })
        assertEquals(listOf("缺少必填姓名。", "行内存在未闭合的引号。"), result.skippedRows.map { it.reason })
        // The four data lines are the two kept rows plus the two skipped ones; blank lines are not
        // counted.
        assertEquals(4, result.summary.totalDataLines)
        // The empty line and the line of empty cells count as blank; the trailing newline too.
        assertEquals(3, result.summary.blankLineCount)
    }

    @Test
    fun detectsEachDelimiter() {
        mapOf(
            "姓名\t学号\n张三\t01\n李四\t02" to RosterDelimiter.TAB,
            "name;no\nAnn;1\nBob;2" to RosterDelimiter.SEMICOLON,
            "name|no\nAnn|1\nBob|2" to RosterDelimiter.PIPE,
            "name no\nAnn 1\nBob 2" to RosterDelimiter.WHITESPACE,
        ).forEach { (text, delimiter) ->
            assertEquals(text, delimiter, detectRosterDelimiter(text))
            // The expected names are picked by whether the text starts with the Chinese header.
            assertEquals(text, listOf("张三", "李四").takeIf { text.startsWith("姓名") } ?: listOf("Ann", "Bob"),
                parseRosterText(text).rows.map { it.name })
        }
    }

    @Test
    fun refusesARosterWithoutNameColumnOrHeader() {
        // A header is found, but it has no name column, so nothing is imported even though the
        // data line is well formed.
        val noName = parseRosterText("学号,班级\n01,一班")
        assertFalse(noName.isSuccess)
        assertEquals(listOf("表头缺少必填姓名列，支持 name/姓名/学生姓名。"), noName.blockingErrors)
        assertTrue(noName.rows.isEmpty())

        // Text made only of empty or space-only lines has no header at all.
        assertEquals(listOf("未找到表头行。"), parseRosterText("\n  \n").blockingErrors)
    }
}
