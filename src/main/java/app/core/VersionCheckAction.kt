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

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val body = connection.inputStream.bufferedReader().readText()
                val versionJson = JSONObject(body)
                // versionName and versionCode are required; if either is absent, the JSONException
                // is caught and check returns null.
                val versionName = versionJson.getString("versionName")
                VersionInfo(
                    versionJson.getInt("versionCode"),
                    versionName,
                    if (versionJson.has("apkUrl") && !versionJson.isNull("apkUrl")) {
                        versionJson.getString("apkUrl")
                    } else {
                        "https://updates.example/app/releases/download/v$versionName/app-release.apk"
                    },
                    versionJson.optString("updateMessage", "새로운 버전이 있습니다."),
                    versionJson.optBoolean("forceUpdate", false)
                )
            } else null
        } catch (e: Exception) {
            // Ignore version check errors silently
            // A non-200 response, network error or malformed JSON all end as null, so callers
            // cannot tell them apart.
            null
        }
    }
}
