package com.quadenix.teacher

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.quadenix.teacher.stub.StubApiServer
import org.junit.rules.ExternalResource

/**
 * Starts the stub API server on this machine and points the app at it (the quadenix.apiBase
 * setting) before the activity starts; the app's stored state starts empty. With running = false
 * the setting points at a port where nothing listens.
 */
class StubServerRule(private val running: Boolean = true) : ExternalResource() {
    lateinit var server: StubApiServer

    override fun before() {
        server = StubApiServer().start()
        System.setProperty("quadenix.apiBase", server.baseUrl)
        if (!running) server.stop()
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("essay_review_auth", Context.MODE_PRIVATE).edit().clear().commit()
    }

    override fun after() {
        if (running) server.stop()
        System.clearProperty("quadenix.apiBase")
    }
}
