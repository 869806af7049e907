/*
 * Turns pasted roster text into imported name rows, skipped rows with reasons, and a summary of
 * what was detected. buildSourceLines splits the text into numbered lines, and the first non-blank
 * line is taken as the header. evaluateBestDelimiter scores each RosterDelimiter against that
 * header and up to eight following lines, and the winner fixes both the splitting rule and the
 * header-to-column mapping. Each later line is split with splitLine, cleaned with normalizeCells,
 * and then imported or skipped. detectRosterDelimiter runs only the detection step, so it reports
 * the same delimiter that parseRosterText would use.
 */
package com.quadenix.teacher.data

/**
 * Blocking errors end the import before any row is read, in this order: no header line, an
 * unclosed quote in the header, then no name column. Only a result that passes all three checks
 * walks the data lines.
 */
fun parseRosterText(payload: String): RosterImportResult {
    val lines = buildSourceLines(payload)
    val headerLineIndex = lines.indexOfFirst { it.text.isNotBlank() }
    if (headerLineIndex < 0) {
        return RosterImportResult(
            rows = emptyList(),
            skippedRows = emptyList(),
            summary = RosterImportSummary(
                detectedDelimiter = RosterDelimiter.NONE,
                headerLineNumber = null,
                detectedColumns = emptyList(),
                totalDataLines = 0,
                importedCount = 0,
                skippedCount = 0,
                blankLineCount = 0
            ),
            blockingErrors = listOf("未找到表头行。")
        )
    }

    val headerLine = lines[headerLineIndex]
    // The sample starts with the header itself, because evaluateBestDelimiter treats its first
    // element as the header text.
    val sampleLines = lines
        .drop(headerLineIndex)
        .filter { it.text.isNotBlank() }
    val delimiterCandidate = evaluateBestDelimiter(sampleLines)
    val delimiter = delimiterCandidate.delimiter
    val headerMapping = delimiterCandidate.mapping
    // Only blank lines below the header are counted. Blank lines above it are dropped from every
    // count.
    val blankLineCount = lines.drop(headerLineIndex + 1).count { it.text.isBlank() }

    val summaryBase = RosterImportSummary(
        detectedDelimiter = delimiter,
        headerLineNumber = headerLine.number,
        detectedColumns = headerMapping.columns,
        totalDataLines = 0,
        importedCount = 0,
        skippedCount = 0,
        blankLineCount = blankLineCount
    )

    if (delimiterCandidate.headerSplit.malformed) {
        return RosterImportResult(
            rows = emptyList(),
            skippedRows = emptyList(),
            summary = summaryBase,
            blockingErrors = listOf("表头行格式不正确，存在未闭合的引号。")
        )
    }

    val nameIndex = headerMapping.nameIndex
    if (nameIndex == null) {
        return RosterImportResult(
            rows = emptyList(),
            skippedRows = emptyList(),
            summary = summaryBase,
            blockingErrors = listOf("表头缺少必填姓名列，支持 name/姓名/学生姓名。")
        )
    }

    val importedRows = mutableListOf<RosterImportRow>()
    val skippedRows = mutableListOf<RosterImportSkippedRow>()
    // The floor of 1 keeps whitespace splitting in single-column mode when the header produced no
    // columns, and it gives normalizeCells a positive width.
    val expectedColumnCount = headerMapping.columns.size.coerceAtLeast(1)
    var totalDataLines = 0
    // Starts from the raw blank-line count and grows when a non-blank line splits into cells that
    // are all empty.
    var emptyLineCount = blankLineCount

    lines.drop(headerLineIndex + 1).forEach { line ->
        if (line.text.isBlank()) return@forEach
        totalDataLines += 1
        // Uses the header's column count, so whitespace splitting puts any extra words into the
        // last column instead of adding columns.
        val split = splitLine(
            line = line.text,
            delimiter = delimiter,
            expectedColumns = expectedColumnCount
        )
        if (split.malformed) {
            skippedRows += RosterImportSkippedRow(
                lineNumber = line.number,
                rawLine = line.text,
                reason = "行内存在未闭合的引号。"
            )
            return@forEach
        }

        // Pads short rows with empty strings up to the header width but never trims long ones, so
        // getOrNull below only misses when nameIndex lies past a row that is longer than expected.
        val values = normalizeCells(
            values = split.values,
            expectedColumns = expectedColumnCount
        )
        // Lines whose cells are all empty count as blank lines, not data lines.
        if (values.all { it.isBlank() }) {
            emptyLineCount += 1
            totalDataLines -= 1
            return@forEach
        }

        // A line that passes the all-blank check can still lack a name. For example, with the
        // header "name,class", the line ",3" gives ["", "3"] and is skipped.
        val name = values.getOrNull(nameIndex).orEmpty()
        if (name.isBlank()) {
            skippedRows += RosterImportSkippedRow(
                lineNumber = line.number,
                rawLine = line.text,
                reason = "缺少必填姓名。"
            )
            return@forEach
        }

        importedRows += RosterImportRow(
            lineNumber = line.number,
            name = name,
            studentNumber = null
        )
    }

    return RosterImportResult(
        rows = importedRows,
        skippedRows = skippedRows,
        summary = RosterImportSummary(
            detectedDelimiter = delimiter,
            headerLineNumber = headerLine.number,
            detectedColumns = headerMapping.columns,
            totalDataLines = totalDataLines,
            importedCount = importedRows.size,
            skippedCount = skippedRows.size,
            blankLineCount = emptyLineCount
        )
    )
}

/**
 * Returns NONE for empty or all-blank input, the same as the blocking-error path in
 * parseRosterText.
 */
fun detectRosterDelimiter(payload: String): RosterDelimiter {
    val lines = buildSourceLines(payload)
    val headerLineIndex = lines.indexOfFirst { it.text.isNotBlank() }
    if (headerLineIndex < 0) {
        return RosterDelimiter.NONE
    }
    return evaluateBestDelimiter(
        lines
            .drop(headerLineIndex)
            .filter { it.text.isNotBlank() }
    ).delimiter
}

private val whitespaceRegex = Regex("\\s+")

/**
 * Compared against normalizeHeaderName output, so "Student Name" and "student_name" both become
 * "studentname" and match.
 */
private val nameHeaderAliases = setOf(
    "name",
    "student",
    "studentname",
    "realname",
    "姓名",
    "学生姓名",
    "名字",
    "学生名字"
)

private val studentIdHeaderAliases = emptySet<String>()

/**
 * A leading byte-order mark is removed, and CRLF, lone CR and LF all end a line, so "a\r\nb" gives
 * two lines numbered 1 and 2. An empty payload still yields one empty line.
 */
private fun buildSourceLines(payload: String): List<SourceLine> =
    payload
        .removePrefix("\uFEFF")
        .replace("\r\n", "\n")
        .replace('\r', '\n')
        .split('\n')
        .mapIndexed { index, line -> SourceLine(number = index + 1, text = line) }

private fun evaluateBestDelimiter(lines: List<SourceLine>): DelimiterCandidate {
    if (lines.isEmpty()) {
        return DelimiterCandidate(
            delimiter = RosterDelimiter.NONE,
            headerSplit = SplitLineResult(emptyList(), malformed = false),
            mapping = HeaderMapping(emptyList(), null, null),
            score = 0,
            priority = delimiterPriority(RosterDelimiter.NONE)
        )
    }
    val headerText = lines.first().text
    // Data lines after the eighth are not used for detection.
    val sampleLines = lines.drop(1).take(8)
    // The highest score wins, and equal scores fall back to the fixed base priority, where TAB
    // ranks above COMMA, then SEMICOLON, PIPE, NONE and WHITESPACE.
    return RosterDelimiter.values()
        .map { evaluateDelimiter(it, headerText, sampleLines) }
        .maxWithOrNull(compareBy<DelimiterCandidate>({ it.score }, { it.priority }))
        ?: DelimiterCandidate(
            delimiter = RosterDelimiter.NONE,
            headerSplit = SplitLineResult(listOf(headerText), malformed = false),
            mapping = HeaderMapping(listOf(cleanCellValue(headerText)), nameIndex = null, studentIdIndex = null),
            score = 0,
            priority = delimiterPriority(RosterDelimiter.NONE)
        )
}

/**
 * Adds rewards and penalties to the base priority to get a starting score, then adjusts it line by
 * line from the sample. For "姓名,学号" followed by two lines such as "张三,01", COMMA gets 50+9+4+100+4
 * = 167, and each line then adds 2+1, for 173. TAB gets 60-8-25 = 27 and ends at 25 after
 * subtracting 1 per line for an empty name cell.
 */
private fun evaluateDelimiter(
    delimiter: RosterDelimiter,
    headerText: String,
    sampleLines: List<SourceLine>
): DelimiterCandidate {
    val headerSplit = splitLine(
        line = headerText,
        delimiter = delimiter,
        expectedColumns = null
    )
    val headerValues = normalizeCells(
        values = headerSplit.values,
        expectedColumns = headerSplit.values.size.coerceAtLeast(1)
    )
    val mapping = buildHeaderMapping(headerValues)
    // Working copy that becomes the starting score. The candidate itself keeps the unadjusted base
    // priority as its tie-breaker.
    var priority = delimiterPriority(delimiter)

    when (delimiter) {
        RosterDelimiter.TAB,
        RosterDelimiter.COMMA,
        RosterDelimiter.SEMICOLON,
        RosterDelimiter.PIPE -> {
            val symbol = delimiter.symbol
                ?: error("Explicit delimiter must define a symbol.")
            val headerSignal = countUnquotedDelimiter(headerText, symbol)
            // Each unquoted delimiter in the header raises the score, so a header with three
            // commas gets +11.
            if (headerSignal > 0) {
                priority += 8 + headerSignal
            } else {
                priority -= 8
            }
            // Counts sample lines that contain the symbol at least once. How many times it appears
            // in each line does not matter.
            val sampleSignal = sampleLines.count { line -> countUnquotedDelimiter(line.text, symbol) > 0 }
            priority += sampleSignal * 2
        }

        RosterDelimiter.WHITESPACE -> {
            if (looksWhitespaceSeparated(headerText)) {
                priority += 5
            } else {
                priority -= 2
            }
            priority += sampleLines.count { looksWhitespaceSeparated(it.text) }
        }

        RosterDelimiter.NONE -> {
            // NONE always yields one header value, so this branch always adds 4 for it.
            if (headerValues.size == 1) {
                priority += 4
            } else {
                priority -= 6
            }
        }
    }

    if (headerSplit.malformed) {
        priority -= 40
    }
    // Finding the name column outweighs every other signal, so a delimiter that exposes a name
    // alias almost always wins.
    if (mapping.nameIndex != null) {
        priority += 100
    } else {
        priority -= 25
    }
    if (mapping.studentIdIndex != null) {
        priority += 15
    }
    if (headerValues.size > 1) {
        priority += 4
    }

    val expectedColumns = headerValues.size.coerceAtLeast(1)
    // Per-line scoring uses the same column width that parseRosterText later passes to splitLine.
    var score = priority
    // Sample lines that match the header's column layout raise the score.
    sampleLines.forEach { line ->
        val split = splitLine(
            line = line.text,
            delimiter = delimiter,
            expectedColumns = expectedColumns
        )
        if (split.malformed) {
            score -= 4
            return@forEach
        }
        val values = normalizeCells(split.values, expectedColumns)
        if (values.isEmpty()) {
            return@forEach
        }
        if (values.any { it.isNotBlank() }) {
            // Because cells are padded and never cut, this only rewards lines with exactly the
            // header's width. Longer lines get nothing here.
            if (values.size == expectedColumns) {
                score += 2
            }
            mapping.nameIndex?.let { nameIndex ->
                if (values.getOrNull(nameIndex).orEmpty().isNotBlank()) {
                    score += 1
                } else {
                    score -= 1
                }
            }
        }
    }

    // Only the plain base priority is stored. The header adjustments survive only through score.
    return DelimiterCandidate(
        delimiter = delimiter,
        headerSplit = headerSplit,
        mapping = mapping,
        score = score,
        priority = delimiterPriority(delimiter)
    )
}

/**
 * When several columns match an alias, the leftmost one is kept.
 */
private fun buildHeaderMapping(columns: List<String>): HeaderMapping {
    var nameIndex: Int? = null
    var studentIdIndex: Int? = null
    columns.forEachIndexed { index, column ->
        val normalized = normalizeHeaderName(column)
        if (nameIndex == null && normalized in nameHeaderAliases) {
            nameIndex = index
        }
        if (studentIdIndex == null && normalized in studentIdHeaderAliases) {
            studentIdIndex = index
        }
    }
    return HeaderMapping(
        columns = columns,
        nameIndex = nameIndex,
        studentIdIndex = studentIdIndex
    )
}

/**
 * A null expectedColumns means whitespace splitting has no limit, which is how headers are split.
 */
private fun splitLine(
    line: String,
    delimiter: RosterDelimiter,
    expectedColumns: Int?
): SplitLineResult =
    when (delimiter) {
        RosterDelimiter.TAB -> splitDelimitedLine(line, '\t')
        RosterDelimiter.COMMA -> splitDelimitedLine(line, ',')
        RosterDelimiter.SEMICOLON -> splitDelimitedLine(line, ';')
        RosterDelimiter.PIPE -> splitDelimitedLine(line, '|')
        RosterDelimiter.WHITESPACE -> splitWhitespaceLine(line, expectedColumns)
        RosterDelimiter.NONE -> SplitLineResult(listOf(line), malformed = false)
    }

/**
 * Quotes are removed during splitting rather than kept, so the input "a,b",c gives [a,b] and [c].
 * A quote in the middle of a field also switches quoted mode on or off.
 */
private fun splitDelimitedLine(line: String, delimiter: Char): SplitLineResult {
    val values = mutableListOf<String>()
    val current = StringBuilder()
    var inQuotes = false
    var index = 0
    while (index < line.length) {
        val char = line[index]
        when {
            char == '"' -> {
                // Inside quotes, a doubled quote becomes one literal quote and the second one is
                // consumed.
                if (inQuotes && index + 1 < line.length && line[index + 1] == '"') {
                    current.append('"')
                    index += 1
                } else {
                    inQuotes = !inQuotes
                }
            }

            char == delimiter && !inQuotes -> {
                values += current.toString()
                current.setLength(0)
            }

            else -> current.append(char)
        }
        index += 1
    }
    values += current.toString()
    // Reports malformed when the line ends while still inside quotes. The partial field is still
    // included in values.
    return SplitLineResult(values = values, malformed = inQuotes)
}

/**
 * A blank line gives no values at all, and callers treat that as empty after padding.
 */
private fun splitWhitespaceLine(line: String, expectedColumns: Int?): SplitLineResult {
    val trimmed = line.trim()
    if (trimmed.isEmpty()) {
        return SplitLineResult(values = emptyList(), malformed = false)
    }
    // A limit makes the last column take the rest of the line. With a width of 2, "张三 1 班" gives
    // ["张三", "1 班"].
    if (expectedColumns != null && expectedColumns > 0) {
        if (expectedColumns == 1) {
            return SplitLineResult(values = listOf(trimmed), malformed = false)
        }
        return SplitLineResult(
            values = trimmed.split(whitespaceRegex, limit = expectedColumns),
            malformed = false
        )
    }
    return SplitLineResult(values = trimmed.split(whitespaceRegex, limit = 0), malformed = false)
}

/**
 * Each cell is trimmed and unquoted before padding, so padding cells are always empty strings.
 */
private fun normalizeCells(values: List<String>, expectedColumns: Int): List<String> {
    val normalized = values.map(::cleanCellValue).toMutableList()
    while (normalized.size < expectedColumns) {
        normalized += ""
    }
    return normalized
}

/**
 * Strips only one pair of quotes that surround the whole trimmed value. This matters for NONE and
 * WHITESPACE splits, which keep quote characters.
 */
private fun cleanCellValue(value: String): String {
    val trimmed = value.trim()
    if (trimmed.length >= 2 &&
        trimmed.first() == '"' &&
        trimmed.last() == '"'
    ) {
        return trimmed
            .substring(1, trimmed.length - 1)
            .replace("\"\"", "\"")
            .trim()
    }
    return trimmed
}

/**
 * Drops case, spaces and punctuation, so "Student-Name" becomes "studentname".
 */
private fun normalizeHeaderName(value: String): String =
    cleanCellValue(value)
        .lowercase()
        .filter { it.isLetterOrDigit() }

/**
 * Uses the same quote rules as splitDelimitedLine, so the count matches the number of splits that
 * line would make.
 */
private fun countUnquotedDelimiter(line: String, delimiter: Char): Int {
    var count = 0
    var inQuotes = false
    var index = 0
    while (index < line.length) {
        val char = line[index]
        when {
            char == '"' -> {
                if (inQuotes && index + 1 < line.length && line[index + 1] == '"') {
                    index += 1
                } else {
                    inQuotes = !inQuotes
                }
            }

            char == delimiter && !inQuotes -> count += 1
        }
        index += 1
    }
    return count
}

/**
 * True when the trimmed line contains inner whitespace and so splits into at least two words.
 */
private fun looksWhitespaceSeparated(line: String): Boolean {
    val trimmed = line.trim()
    return trimmed.isNotEmpty() &&
        trimmed.contains(whitespaceRegex) &&
        trimmed.split(whitespaceRegex, limit = 2).size > 1
}

/**
 * The base ranks used as tie-breakers and as each delimiter's starting score.
 */
private fun delimiterPriority(delimiter: RosterDelimiter): Int =
    when (delimiter) {
        RosterDelimiter.TAB -> 60
        RosterDelimiter.COMMA -> 50
        RosterDelimiter.SEMICOLON -> 40
        RosterDelimiter.PIPE -> 30
        RosterDelimiter.WHITESPACE -> 10
        RosterDelimiter.NONE -> 20
    }
