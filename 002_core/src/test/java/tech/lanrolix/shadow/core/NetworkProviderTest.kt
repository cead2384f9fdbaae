/*
 * Runs NetworkProvider against a local MockWebServer through ItemsApi, a Retrofit interface
 * returning a Single of strings. The tests check the headers each service factory adds, the
 * base-client injectors, the offline cache and when built APIs are rebuilt. NetworkProvider is
 * used as a shared object, so injectors and the cache registered in one test stay in it
 * afterwards.
 */
package tech.lanrolix.shadow.core

import io.reactivex.Single
import java.nio.file.Files
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.Path
import tech.lanrolix.shadow.core.networking.NetworkInterface
import tech.lanrolix.shadow.core.networking.NetworkProvider

interface ItemsApi {
    @GET("items/{name}")
    fun items(@Path("name") name: String): Single<List<String>>
}

class NetworkProviderTest {
    /**
     * Each test instance starts its own server, and stop shuts it down after every test.
     */
    private val server = MockWebServer().apply { start() }
    private val url = server.url("/").toString()

    @After
    fun stop() = server.shutdown()

    /**
     * answer("a", "b") queues the body ["a","b"], and answer() queues [].
     */
    private fun answer(vararg names: String) = server.enqueue(MockResponse().setBody(names.joinToString(",", "[", "]") { "\"$it\"" }))

    @Test
    fun servicesSendHeadersOnlyWithAToken() {
        answer("a", "b")
        assertEquals(listOf("a", "b"), NetworkProvider.createService(ItemsApi::class.java, "token", url).items("x").blockingGet())
        val withToken = server.takeRequest()
        assertEquals("/items/x", withToken.path)
        assertEquals("application/json", withToken.getHeader("Accept"))
        // The token goes into Authorization as given, with no scheme prefix.
        assertEquals("token", withToken.getHeader("Authorization"))

        answer()
        NetworkProvider.createNoAuthService(ItemsApi::class.java, url).items("x").blockingGet()
        val noAuth = server.takeRequest()
        assertNull(noAuth.getHeader("Accept"))
        assertNull(noAuth.getHeader("Authorization"))

        answer()
        NetworkProvider.createBasicService(ItemsApi::class.java, "dXNlcjpwdw==", url).items("x").blockingGet()
        // Basic credentials are passed through after a "Basic " prefix.
        assertEquals("Basic dXNlcjpwdw==", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun injectorsRunInOrderOnEveryNewClientAndTheCacheServesOffline() {
        val order = mutableListOf<String>()
        NetworkProvider.addBaseClientInjector { order += "first" }
        NetworkProvider.addBaseClientInjector { order += "second" }
        NetworkProvider.baseClient()
        NetworkProvider.baseClient()
        // Injectors are expected to run on each baseClient call, in the order they were added.
        assertEquals(listOf("first", "second", "first", "second"), order)

        var online = true
        NetworkProvider.initCache(Files.createTempDirectory("cache").toFile(), networkAvailable = { online })
        assertSame(NetworkProvider.baseClient().build().cache(), NetworkProvider.baseClient().build().cache())
        val api = NetworkProvider.createNoAuthService(ItemsApi::class.java, url)
        answer("cached")
        assertEquals(listOf("cached"), api.items("kept").blockingGet())
        assertEquals("public, max-age=60", server.takeRequest().getHeader("Cache-Control"))

        online = false
        // Offline, the same path is answered from the cache, so the server's request count stays
        // at 1.
        assertEquals(listOf("cached"), api.items("kept").blockingGet())
        assertEquals(1, server.requestCount)
        val uncached = runCatching { api.items("other").blockingGet() }.exceptionOrNull()
        // A path that was never cached fails offline with 504 instead of reaching the server.
        assertEquals(504, (uncached as HttpException).code())
        // Set back to true because the networkAvailable lambda stays registered with the shared
        // provider.
        online = true
    }

    @Test
    fun apisAreBuiltOnceUntilReset() {
        val network = object : NetworkInterface<Int>() {
            var builds = 0
            override fun createApi() = ++builds
        }
        assertEquals(1, network.api)
        assertEquals(1, network.api)
        // Each kind of reset, including adding an injector, is expected to clear the built API so
        // the next read calls createApi again.
        network.reset()
        assertEquals(2, network.api)
        NetworkProvider.reset("")
        assertEquals(3, network.api)
        NetworkProvider.resetAll()
        assertEquals(4, network.api)
        NetworkProvider.addBaseClientInjector { }
        assertEquals(5, network.api)
    }
}
