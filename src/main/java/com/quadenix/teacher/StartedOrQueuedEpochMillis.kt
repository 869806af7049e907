package com.quadenix.teacher

import java.time.Instant

// Parses an ISO-8601 timestamp to epoch millis; null when missing, blank or unparsable.
private object StartedOrQueuedEpochMillis : (String?) -> Long? {
    /**
     * runCatching turns a parse failure into null, so this never throws; e.g.
     * "1970-01-01T00:00:01Z" gives 1000.
     */
    override fun invoke(value: String?): Long? = runCatching {
        value?.takeIf { it.isNotBlank() }?.let(Instant::parse)?.toEpochMilli()
    }.getOrNull()
}
