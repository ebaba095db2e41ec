// Replaces com.estimote.cloud_plugin.management.ManagementCloudFactory (an outside library): a
// ManagementCloud that talks HTTP to the cloud (in this project's runs, the cloud stand-in of
// stubs/cloud).
package com.estimote.cloud_plugin.management

import android.content.Context
import com.estimote.android_ketchup.kotlin_goodness.hexToBytes
import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.coresdk.common.config.EstimoteSDK
import com.estimote.coresdk.common.exception.EstimoteCloudException
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * Builds a [ManagementCloud] signing with [cloudCredentials]. The context, configuration and SDK
 * info are taken as the callers give them; none changes a request.
 */
@Suppress("UNUSED_PARAMETER")
class ManagementCloudFactory(
    applicationContext: Context,
    configuration: CloudManagerConfiguration,
    cloudSdkInfo: CloudSdkInfo,
    private val cloudCredentials: CloudCredentials
) {
    fun create(): ManagementCloud = HttpManagementCloud(cloudCredentials)
}

/**
 * JSON over HTTP to the base address EstimoteSDK.getCloudBaseUrl() holds (read at each call, as
 * the SDK's own cloud client does), with HTTP Basic credentials appId:appToken. Each request runs
 * on the io scheduler. An answer of 300 or more fails with EstimoteCloudException(status, body),
 * no answer with code -1.
 *
 * Requests ({id} = device hex id, {m} = mesh id):
 * - getMeshesList: GET /meshes; each record's meshIdentifier and devices.
 * - getMeshSettingsVersion: GET /meshes/{m}/settings-version -> {"settingsVersion":n}.
 * - confirmMeshSettings: POST /meshes/confirmations with [{"deviceId":"hex","settingsVersion":n}].
 * - sendMeshScanReport: POST /scan-reports with {"settingsVersion":n,"timestamp":s,"data":["hex"]}.
 * - getMeshMessage: GET /devices/{id}/mesh-message -> {"data":"hex","settingsVersion":n}.
 * - getPendingCommands: GET /devices/{id}/commands -> ["command"].
 * The last two serve the management SDK's sync only; they complete empty on 404 (a device in no
 * mesh).
 */
internal class HttpManagementCloud(private val credentials: CloudCredentials) : ManagementCloud {

    private val gson = Gson()

    override fun getMeshesList(): Observable<List<CloudMeshConfig>> =
        call("GET", "/meshes") { meshes ->
            meshes.asJsonArray.map { mesh ->
                CloudMeshConfig(mesh.asJsonObject.get("meshIdentifier").asLong,
                    mesh.asJsonObject.getAsJsonArray("devices").map { it.asString })
            }
        }

    override fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion> =
        call("GET", "/meshes/$meshId/settings-version") {
            CloudMeshSettingsVersion(it.asJsonObject.get("settingsVersion").asInt)
        }

    override fun confirmMeshSettings(requests: List<MeshSettingsConfirmationRequest>): Observable<Any> =
        call("POST", "/meshes/confirmations", requests) { Unit }

    override fun sendMeshScanReport(report: MeshScanReport): Observable<Any> =
        call("POST", "/scan-reports", report) { Unit }

    fun getMeshMessage(deviceId: String): Observable<CloudMeshMessage> =
        callUnlessAbsent("GET", "/devices/$deviceId/mesh-message") {
            CloudMeshMessage(it.asJsonObject.get("data").asString.hexToBytes(),
                it.asJsonObject.get("settingsVersion").asLong)
        }

    fun getPendingCommands(deviceId: String): Observable<List<String>> =
        callUnlessAbsent("GET", "/devices/$deviceId/commands") { commands ->
            commands.asJsonArray.map { it.asString }
        }

    private fun <T : Any> call(method: String, path: String, body: Any? = null, result: (JsonElement) -> T): Observable<T> =
        Observable.fromCallable { result(exchange(method, path, body)) }.subscribeOn(Schedulers.io())

    private fun <T : Any> callUnlessAbsent(method: String, path: String, result: (JsonElement) -> T): Observable<T> =
        Maybe.fromCallable<T> {
            try {
                result(exchange(method, path, null))
            } catch (e: EstimoteCloudException) {
                if (e.errorCode != 404) throw e
                null
            }
        }.subscribeOn(Schedulers.io()).toObservable()

    private fun exchange(method: String, path: String, body: Any?): JsonElement {
        val auth = Base64.getEncoder().encodeToString("${credentials.appId}:${credentials.appToken}".toByteArray())
        val connection = URL(EstimoteSDK.getCloudBaseUrl() + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Authorization", "Basic $auth")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            }
            val status = connection.responseCode
            val text = (if (status < 400) connection.inputStream else connection.errorStream)
                ?.use { String(it.readBytes()) } ?: ""
            if (status >= 300) throw EstimoteCloudException(status, text)
            return JsonParser().parse(text.ifEmpty { "null" })
        } catch (e: IOException) {
            throw EstimoteCloudException(-1, null, e)
        } finally {
            connection.disconnect()
        }
    }
}
