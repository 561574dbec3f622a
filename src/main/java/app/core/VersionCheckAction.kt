package app.core

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class VersionCheckAction {

    companion object {
        /** The update server's version.json; tests and the start command point it at the stand-in. */
        @JvmStatic
        var versionJsonUrl = "https://updates.example/app/raw/main/version.json"
    }

    suspend fun check(): VersionInfo? {
        return try {
            val url = URL(versionJsonUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000

            if (connection.responseCode == 200) {
                val json = connection.inputStream.bufferedReader().readText()
                val obj = JSONObject(json)
                // versionName and versionCode are required; if either is absent, the JSONException
                // is caught and check returns null.
                val versionName = obj.getString("versionName")
                VersionInfo(
                    obj.getInt("versionCode"),
                    versionName,
                    if (obj.has("apkUrl") && !obj.isNull("apkUrl")) {
                        obj.getString("apkUrl")
                    } else {
                        "https://updates.example/app/releases/download/v$versionName/app-release.apk"
                    },
                    obj.optString("updateMessage", "새로운 버전이 있습니다."),
                    obj.optBoolean("forceUpdate", false)
                )
            } else null
        } catch (e: Exception) {
            // Ignore version check errors silently
            e.message
            // A non-200 response, network error or malformed JSON all end as null, so callers
            // cannot tell them apart.
            null
        }
    }
}
