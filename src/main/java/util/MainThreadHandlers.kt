package util

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.android.asCoroutineDispatcher

/** 메인 스레드 핸들러 유틸리티 */
object MainThreadHandlers {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Eagerly builds the main-looper wrapper; any failure is ignored
        runCatching {
            createAsync(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()
    }

    // Obtains an asynchronous Handler through the reflective Handler.createAsync factory
    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun createAsync(looper: Looper): Handler {
        // Handler.createAsync exists only from API 28, so it is looked up reflectively; on older
        // platforms this throws NoSuchMethodException, which init discards.
        return Handler::class.java
            .getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    }
}
