/*
 * Base class for the app's Robolectric tests. It gives each test one HTTPS MockWebServer whose
 * dispatcher records every request and answers it from answers. It also has helpers to add
 * answers, find recorded requests and let the paused main looper settle. startServer must run
 * before the app makes any call. stopServer also stops Koin, so the next test starts with a fresh
 * graph.
 */
package dk.evbefen.borgertip

import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Runs the app under Robolectric with its servers answered by one MockWebServer on port 443: the JVM hosts
 * file (pom.xml) points every host the app names at this machine, and the trust store holds the server's
 * certificate. A test sets [answers] by a part of the path; what is not answered gets 404.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    val server = MockWebServer()
    /**
     * Keys are path fragments. When two keys match one path, the one inserted later wins: with
     * both UserIdentity and GetUserIdentity answered, a request to GetUserIdentity gets whichever
     * was added second.
     */
    val answers = LinkedHashMap<String, (RecordedRequest) -> MockResponse>()
    /**
     * Copy-on-write, because the dispatcher adds from the server's thread while tests read from
     * the test thread.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    @Before
    fun startServer() {
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply {
            // server.p12 is looked up in the same folder as the configured trust store and opened
            // with the same password as its key entry.
            File(File(System.getProperty("javax.net.ssl.trustStore")).parentFile, "server.p12").inputStream().use { load(it, password) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers
        // false means no CONNECT proxy tunnel is simulated.
        server.useHttps(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }.socketFactory, false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // lastOrNull picks the latest matching key. Re-answering an existing key keeps
                // that key's original position.
                return answers.entries.lastOrNull { request.path.contains(it.key) }?.value?.invoke(request)
                    ?: MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.2"), 443)
    }

    @After
    fun stopServer() {
        server.shutdown()
        // Koin is stopped so that the next test's application can start its own graph.
        stopKoin()
    }

    fun answer(path: String, body: String, code: Int = 200) {
        // Replaces any earlier answer for the same fragment. Every answer is sent as JSON with the
        // given code, 200 by default.
        answers[path] = { MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body) }
    }

    /**
     * Matches by substring, so requested("DeviceRegistration") returns POSTs and DELETEs alike.
     */
    fun requested(path: String) = requests.filter { it.path.contains(path) }

    /** Runs the main looper while the app's background work goes on, until nothing changes for [quietMillis]. */
    fun settle(quietMillis: Long = 1000, limitMillis: Long = 20000) {
        val end = System.currentTimeMillis() + limitMillis
        var quietSince = System.currentTimeMillis()
        var seen = requests.size
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            val looper = shadowOf(Looper.getMainLooper())
            // Either a busy looper or a newly recorded request counts as activity. With
            // quietMillis 1000, a request at 900 ms pushes the end to at least 1900 ms.
            if (!looper.isIdle || requests.size != seen) quietSince = System.currentTimeMillis()
            seen = requests.size
            looper.idleFor(Duration.ofMillis(50))
            // The short sleep lets OkHttp and server threads run between looper turns.
            Thread.sleep(20)
        }
    }
}
