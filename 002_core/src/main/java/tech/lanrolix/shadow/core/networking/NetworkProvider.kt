/*
 * Builds Retrofit services on OkHttp clients assembled from globally registered builder injectors,
 * and keeps reset managers grouped by key. Adding an injector resets every registered manager, so
 * lazily built APIs are recreated with the new client setup on next access. initCache is one such
 * injector, adding a shared disk cache and a header-rewriting interceptor.
 */
package tech.lanrolix.shadow.core.networking

import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tech.lanrolix.shadow.core.utils.ResetManager

@Suppress("unused")
sealed class NetworkProvider {

  protected fun addApiResetManager(key: String, manager: ResetManager) {
    // Creates the key's set on first use; since it is a set, registering the same manager twice
    // has no effect.
    val managers = resetManagers[key] ?: HashSet<ResetManager>().also { resetManagers[key] = it }
    managers.add(manager)
  }

  companion object {

    private val httpClientInjectors: MutableList<(OkHttpClient.Builder) -> Unit> = mutableListOf()
    private val resetManagers = hashMapOf<String, HashSet<ResetManager>>()

    fun resetAll() {
      for (managers in resetManagers.values) {
        for (manager in managers) {
          manager.reset()
        }
      }
    }

    fun reset(key: String) {
      resetManagers[key]?.forEach { it.reset() }
    }

    fun addBaseClientInjector(injector: (OkHttpClient.Builder) -> Unit) {
      httpClientInjectors.add(injector)
      // Injectors only shape builders made by later baseClient calls, so existing APIs are reset
      // to be rebuilt with it.
      resetAll()
    }

    /**
     * Returns a new builder on every call, with injectors applied in registration order.
     */
    fun baseClient(): OkHttpClient.Builder {
      val client = OkHttpClient.Builder()
      for (injector in httpClientInjectors) {
        injector(client)
      }
      return client
    }

    /**
     * The default size is 10 * 1024 * 1024 bytes, which is 10 MiB.
     */
    fun initCache(cacheDir: File, cacheSize: Long = 10 * 1024 * 1024, networkAvailable: () -> Boolean = { true }) {
      // One cache for every client, as two caches on one directory corrupt each other's journal.
      val cache = Cache(cacheDir, cacheSize)
      addBaseClientInjector {
        it.cache(cache)
        it.addInterceptor({ chain ->
          var request = chain.request()
          // When offline, only-if-cached makes OkHttp answer from the cache or fail with 504 when
          // nothing usable is cached.
          request = if (networkAvailable())
          // allow caching requests up to 1 minute old when network is available
            request.newBuilder().header("Cache-Control", "public, max-age=60").build()
          else
          // while offline, allow caching up to 7 days old
            request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7).build()
          chain.proceed(request)
        })
      }
    }

    fun <S> createNoAuthService(clazz: Class<S>, baseURL: String, client: OkHttpClient.Builder = baseClient()): S =
        createService(clazz, null, baseURL, client)

    fun <S> createBasicService(clazz: Class<S>, basic: String, baseURL: String, client: OkHttpClient.Builder = baseClient()): S =
        createService(clazz, "Basic $basic", baseURL, client)

    /**
     * Interceptors are added to the given builder itself, so passing one builder to several calls
     * stacks them.
     */
    fun <S> createService(clazz: Class<S>, token: String?, baseURL: String, client: OkHttpClient.Builder = baseClient()): S {
      val logging = HttpLoggingInterceptor()
      // BODY logs full request and response bodies, headers included.
      logging.level = HttpLoggingInterceptor.Level.BODY
      client.addInterceptor(logging)
      // A null token sends requests without the Accept and Authorization headers, while Basic
      // services send "Basic " followed by the given string.
      if (token != null) {
        client.addInterceptor({ chain ->
          val original = chain.request()
          // Request customization: add request headers
          val requestBuilder = original.newBuilder()
              .header("Accept", "application/json")
              .header("Authorization", token)
              .method(original.method(), original.body())
          val request = requestBuilder.build()
          chain.proceed(request)
        })
      }

      // Service methods may return RxJava 2 types, and bodies are converted with Gson.
      val retrofit = Retrofit.Builder()
          .client(client.build())
          .baseUrl(baseURL)
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .addConverterFactory(GsonConverterFactory.create())
          .build()

      return retrofit.create(clazz)
    }

  }

}
