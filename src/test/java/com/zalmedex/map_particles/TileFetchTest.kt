/*
 * Tests tile downloading, lease counting and tile-set generations against a local MockWebServer.
 * Every successful answer carries the same 2×2 PNG, and the dispatcher counts requests per path in
 * a map the tests read, so each test can check how often a tile really went over the network. The
 * tests climb from the downloader alone, to the repository that shares one decoded bitmap per key
 * among leases, to the coordinator that keeps a generation's leases for the next one. One
 * supervisor scope runs the repository's background work and is cancelled after each test, before
 * the server stops.
 */
package com.zalmedex.map_particles

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tile fetch and lease rules: OkHttpTileDownloader, TileRepository and TileSetCoordinator. */
@RunWith(RobolectricTestRunner::class)
class TileFetchTest {
    /**
     * Written on the server's dispatch thread and read on the test thread, hence the concurrent
     * map and atomic counters. Keys are request paths such as "/a.png".
     */
    private val fetches = ConcurrentHashMap<String, AtomicInteger>()
    private val server = MockWebServer().apply {
        // Paths starting /missing answer 404; /flaky answers 404 the first time only.
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                // The first request for a path yields 1, so "/flaky" fails once and succeeds from
                // its second request on.
                val count = fetches.getOrPut(path) { AtomicInteger() }.incrementAndGet()
                if (path.startsWith("/missing") || (path.startsWith("/flaky") && count == 1)) {
                    return MockResponse().setResponseCode(404)
                }
                // png is declared below server, but it is read only when a request arrives, and by
                // then every property of the test instance has been initialized.
                return MockResponse().setBody(Buffer().write(png))
            }
        }
    }
    /**
     * With a SupervisorJob, one failed fetch does not cancel the scope's other fetches.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()

    /**
     * The key is the full server URL, so two requests for the same path share one key and one
     * fetch.
     */
    private fun request(path: String) = TileRequest(TileKey(server.url(path).toString()))

    @After
    fun stop() {
        // Cancelling the scope first stops coroutines that might still be waiting on the server.
        scope.cancel()
        server.shutdown()
    }

    @Test
    fun downloaderDecodesTilesAndReportsHttpErrors() = runBlocking {
        val downloader = OkHttpTileDownloader()
        assertEquals(2, downloader.fetch(server.url("/3/1/2.png").toString()).width)
        val error = runCatching { downloader.fetch(server.url("/missing.png").toString()) }.exceptionOrNull()
        // If the error were any other type, the cast would throw and fail the test.
        assertEquals(404, (error as TileDownloaderError.HttpError).code)
    }

    @Test
    fun repositoryFetchesAKeyOnceAndRecyclesAfterTheLastRelease() = runBlocking {
        val repository = TileRepository(scope, OkHttpTileDownloader())
        val first = repository.acquire(request("/a.png"))
        val second = repository.acquire(request("/a.png"))
        // Both acquires were made before either fetch ended, yet only one download happens and
        // both leases hold the same bitmap object.
        val lease = first.await()
        second.await().use { assertTrue(it.value === lease.value) }
        assertEquals(1, fetches["/a.png"]!!.get())
        first.close()
        // Closing both acquire handles does not recycle the bitmap, because the lease awaited from
        // first is still open.
        second.close()
        assertFalse(lease.value.isRecycled)
        lease.close()
        // The last open lease has closed, so the bitmap is recycled.
        assertTrue(lease.value.isRecycled)
        assertEquals("AsyncLease is already closed", runCatching { first.retain() }.exceptionOrNull()?.message)
        // After the recycle the key is no longer cached, so a new acquire downloads it again and
        // the count reaches 2.
        repository.acquire(request("/a.png")).use { it.await().close() }
        assertEquals(2, fetches["/a.png"]!!.get())
        repository.close()
    }

    @Test
    fun coordinatorKeepsLeasesLeavesOutFailuresAndRetriesThem() = runBlocking {
        val coordinator = TileSetCoordinator(scope, TileRepository(scope, OkHttpTileDownloader()))
        val good = request("/good.png")
        val flaky = request("/flaky.png")
        // "/flaky" answers 404 the first time, so the set leaves that tile out instead of failing
        // as a whole.
        coordinator.submit(listOf(good, flaky)).use { assertEquals(setOf(good.key), it.tiles.keys) }
        // The coordinator held good's lease from the last generation, so good is not fetched
        // again, while the failed flaky tile is retried.
        val kept = coordinator.submit(listOf(good, flaky)).use { set ->
            assertEquals(setOf(good.key, flaky.key), set.tiles.keys)
            // The bitmap is taken out before the set is closed; it stays alive because the
            // coordinator still holds its lease.
            set.tiles.getValue(good.key).value!!
        }
        assertEquals(1, fetches["/good.png"]!!.get())
        assertEquals(2, fetches["/flaky.png"]!!.get())
        assertFalse(kept.isRecycled)
        // A tile that the next generation no longer asks for is released.
        coordinator.submit(listOf(flaky)).close()
        assertTrue(kept.isRecycled)
        coordinator.close()
    }

    @Test
    fun aRequestSupersededBeforeItsBuildStartsStillEnds() = runBlocking {
        // One thread: the second request is buffered before the first one's build has begun.
        val coordinator = TileSetCoordinator(this, TileRepository(scope, OkHttpTileDownloader()))
        // Lets the coordinator's own coroutines, started in this single-threaded scope, run once
        // before the requests come in.
        yield()
        val first = async { runCatching { coordinator.submit(listOf(request("/a.png"))).close() } }
        val second = async { coordinator.submit(listOf(request("/b.png"))) }
        second.await().use { assertEquals(1, it.tiles.size) }
        // runCatching always produces a Result, so a null here can only mean the first submit
        // never ended within 5 s.
        assertTrue(withTimeoutOrNull(5_000) { first.await() } != null)
        coordinator.close()
    }
}
