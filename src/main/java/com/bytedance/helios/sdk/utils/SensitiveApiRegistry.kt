/*
 * Holds a fixed catalogue of SensitiveApi records keyed by numeric id and offers lookups both by
 * id and by a "class.method" string. Creating the object first fills the SparseArray apiById in
 * registerApis, then merges the records of apiList into it with indexApiList, and only then
 * creates the initialized flag as false. The name map is not built during creation: the first call
 * to getApiById or getApi runs ensureInitialized, which under a lock walks apiById once, fills a
 * fresh HashMap, publishes it to nameToIdMap and sets the flag. getNameToIdMap reads nameToIdMap
 * directly, so until one of those two lookups has run it returns the empty map the field started
 * with.
 */
package com.bytedance.helios.sdk.utils

import android.util.SparseArray
import com.bytedance.helios.sdk.model.SensitiveApi
import java.util.concurrent.atomic.AtomicBoolean

/**
 * As a Kotlin object, its property initializers and its init block run once, in the order they
 * appear in the source, as part of JVM class initialization, which other threads wait for before
 * they can use any member. After creation, the only writes in this object happen in
 * buildNameToIdMap, which replaces nameToIdMap and sets initialized. apiById is not modified again
 * by the code here, though getApiById hands the live instance to callers. The volatile nameToIdMap
 * is what lets a reader on another thread see the map that buildNameToIdMap assigns.
 */
internal object SensitiveApiRegistry {
    /**
     * 映射表:<class>.<method>
     */
    @Volatile
    private var nameToIdMap: HashMap<String, Int> = HashMap()

    /**
     * A second source of records, merged into apiById by indexApiList after registerApis has run.
     * It is initialized before the init block because it appears above it, so it is ready when
     * indexApiList reads it. Its ids form two bands: 100496 to 100499, which sort between 100405
     * and 100500 in apiById, and 200000 to 200004, which sort between 110000 and 240004. The four
     * 2000xx records pass the same class and method arguments as 100000, 100001, 100002 and
     * 100004. The four 10049x records pass no class or method, so their name-map keys come from
     * SensitiveApi's defaults.
     */
    val apiList: List<SensitiveApi> =
            listOf(
                    SensitiveApi(
                            200000,
                            "android.location.LocationManager",
                            "getLastKnownLocation",
                            "LocationManager_getLastKnownLocation",
                            "Location",
                            "loc",
                            locationPrivacy = listOf("location")
                    ),
                    SensitiveApi(
                            200001,
                            "android.location.LocationManager",
                            "requestLocationUpdates",
                            "LocationManager_requestLocationUpdates",
                            "Location",
                            "loc",
                            locationPrivacy = listOf("location")
                    ),
                    SensitiveApi(
                            200002,
                            "android.location.LocationManager",
                            "requestSingleUpdate",
                            "LocationManager_requestSingleUpdate",
                            "Location",
                            "loc",
                            locationPrivacy = listOf("location")
                    ),
                    SensitiveApi(
                            200004,
                            "android.location.LocationManager",
                            "getCurrentLocation",
                            "LocationManager_getCurrentLocation",
                            "Location",
                            "loc",
                            locationPrivacy = listOf("location")
                    ),
                    SensitiveApi(
                            100496,
                            apiName = "OpenSLES_open",
                            resourceName = "NativeAudioRecord",
                            resourceAbbr = "nar",
                            locationPrivacy = listOf("audio")
                    ),
                    SensitiveApi(
                            100497,
                            apiName = "OpenSLES_close",
                            resourceName = "NativeAudioRecord",
                            resourceAbbr = "nar",
                            locationPrivacy = listOf("audio")
                    ),
                    SensitiveApi(
                            100498,
                            apiName = "AAudio_open",
                            resourceName = "NativeAudioRecord",
                            resourceAbbr = "nar",
                            locationPrivacy = listOf("audio")
                    ),
                    SensitiveApi(
                            100499,
                            apiName = "AAudio_close",
                            resourceName = "NativeAudioRecord",
                            resourceAbbr = "nar",
                            locationPrivacy = listOf("audio")
                    )
            )
    /**
     * Assigned only on the last line of the init block, after apiById is complete; because it is
     * lateinit, any read before that assignment would throw UninitializedPropertyAccessException.
     * It becomes true only after nameToIdMap has been replaced, and nothing sets it back, so the
     * map is built at most once. The exception is when buildNameToIdMap throws: the flag then
     * stays false and the next lookup tries again.
     */
    private lateinit var initialized: AtomicBoolean

    /**
     * The order of these three calls matters. registerApis is the step that creates apiById, so it
     * must come first. indexApiList calls put on that array and would throw on the uninitialized
     * lateinit field if it ran earlier. The flag is created last, after both steps have filled the
     * array.
     */
    init {
        // After this call apiById holds every record appended in registerApis, in ascending id
        // order, from 100000 up to 240015.
        registerApis()
        // put, unlike append, finds each key's place by binary search, so the apiList ids end up
        // in sorted position among the registered ones. For an id already present, put replaces
        // the stored value, so for the same id an apiList record would win over a registered one.
        // None of the shown ids collide.
        indexApiList()
        // Starting false makes the first getApiById or getApi call build nameToIdMap. Object
        // creation itself never builds the map.
        initialized = AtomicBoolean(false)
    }

    /**
     * 通过api id, 定位指定的敏感api
     */
    private lateinit var apiById: SparseArray<SensitiveApi>

    /**
     * Returns the same SparseArray instance the registry uses, not a copy. The array is already
     * full once the object is created, so calling ensureInitialized here only has the side effect
     * of building the name map. Anything a caller puts into or removes from the returned array is
     * seen by later getApi calls. If the map has not been built yet, such changes also reach it,
     * because the map is built from this array.
     */
    fun getApiById(): SparseArray<SensitiveApi> {
        ensureInitialized()
        return apiById
    }

    /**
     * Double-checked locking. The unlocked read of the AtomicBoolean makes every call after the
     * first one cheap. The second read inside synchronized(this) makes sure only one thread builds
     * the map when several threads arrive together before the flag is set.
     */
    private fun ensureInitialized() {
        // Once true, this is the only work done per lookup: no lock is taken.
        if (!initialized.get()) {
            // Locks on the object itself. Any other code that synchronizes on SensitiveApiRegistry
            // shares this monitor.
            synchronized(this) {
                // Without this re-check, a thread that waited on the lock while another thread
                // built the map would build and publish a second map.
                if (!initialized.get()) {
                    // The flag is set at the end of buildNameToIdMap rather than here. If building
                    // throws, the flag stays false and the exception propagates to the getApi or
                    // getApiById caller.
                    buildNameToIdMap()
                }
            }
        }
    }

    /**
     * Reads the volatile field without calling ensureInitialized, so the result depends on call
     * order. Before any getApiById or getApi call it is the empty HashMap from the field
     * initializer; afterwards it is the map built from apiById. The returned map is the shared
     * instance, so a caller that modifies it changes what every other caller sees.
     */
    fun getNameToIdMap(): HashMap<String, Int> = nameToIdMap

    /**
     * Looks up one record by id, building the name map first if needed. SparseArray.get returns
     * null for an id that was never stored. For example, getApi(100013) gives null because the
     * registry skips from 100012 to 100014, while getApi(100496) returns the record that
     * indexApiList inserted from apiList.
     */
    fun getApi(id: Int): SensitiveApi? {
        // The map build is a side effect here; the lookup itself uses only apiById.
        ensureInitialized()
        return apiById.get(id)
    }

    /**
     * Merges apiList into the array that registerApis has just created. It runs once, from the
     * init block. A second run would replace each of these entries with the same record.
     */
    private fun indexApiList() {
        // Each record is stored under its own id. With the ids shown, this adds eight keys to
        // those already appended, and each one is inserted in sorted position.
        apiList.forEach { api -> apiById.put(api.id, api) }
    }

    /**
     * Expects the caller to hold the lock with initialized still false, which is how
     * ensureInitialized calls it. It fills a local map and assigns it to the volatile field in one
     * step. Readers of nameToIdMap therefore see either the earlier map or the finished one, never
     * a half-filled map.
     */
    private fun buildNameToIdMap() {
        // The array size is only a capacity hint for the HashMap. The map can still resize under
        // its load factor, and it can end up with fewer keys than the array has entries, because
        // shared names collapse into one key.
        val map = HashMap<String, Int>(apiById.size())
        // SparseArray keeps its keys sorted, so index 0 up to size - 1 visits ids in ascending
        // order. That order decides which id wins when two records share a name.
        for (i in 0 until apiById.size()) {
            // valueAt takes an index, not an id. Here the index runs from 0 to the last entry, so
            // every entry in the array is visited.
            val api = apiById.valueAt(i)
            // The key joins the two strings with a dot, for example "android.hardware.Camera" and
            // "release" give "android.hardware.Camera.release". Several records share a name:
            // Camera.release is stored for both 100101 and 100106, and the later, higher id 100106
            // overwrites the earlier value. Nested class names keep their dollar sign, giving keys
            // such as "android.webkit.GeolocationPermissions$Callback.invoke".
            map["${api.className}.${api.methodName}"] = api.id
        }
        // The volatile write publishes the finished map. Before this line, getNameToIdMap still
        // returns the previous map.
        nameToIdMap = map
        // Set after the map is published. A thread that sees true on the fast path in
        // ensureInitialized therefore also sees the new nameToIdMap.
        initialized.set(true)
    }

    /**
     * Creates apiById and appends every built-in record. The keys are appended in strictly
     * ascending order, which keeps SparseArray.append on its fast path of adding at the end; an
     * out-of-order key would still be stored, through the slower sorted insert. Each key equals
     * the id passed as the record's first argument. If the two ever differed, the id that
     * buildNameToIdMap stores in the map would not find the record through getApi.
     */
    private fun registerApis() {
        // The count is only an initial capacity. SparseArray grows as entries are added, so this
        // number puts no limit on how many records the registry can hold.
        val size = 127
        // apiById is assigned here rather than at its declaration. That is why it already exists
        // when indexApiList runs in the init block.
        apiById = SparseArray(size)

        // Every record here follows one argument pattern: id, class name, method name, three empty
        // strings, an array of permission names, an int, checkBlock and the locationPrivacy tag
        // list. Every record appended in this method passes checkBlock = false. The int is 1 only
        // for 100000, 100001, 100002, 100004, 102000 and 102012; every other record here passes 0.
        // This record shares its class and method arguments with apiList's 200000, so a name
        // lookup lands on 200000, not on this id.
        apiById.append(
                100000,
                SensitiveApi(
                        100000,
                        "android.location.LocationManager",
                        "getLastKnownLocation",
                        "",
                        "",
                        "",
                        arrayOf(
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"
                        ),
                        1,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Same class and method as apiList's 200001. Since 200001 is visited later in ascending
        // order, the name map points to 200001 rather than to this record.
        apiById.append(
                100001,
                SensitiveApi(
                        100001,
                        "android.location.LocationManager",
                        "requestLocationUpdates",
                        "",
                        "",
                        "",
                        arrayOf(
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"
                        ),
                        1,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Shares its name with apiList's 200002, which the name map keeps instead of this id.
        // getApi(100002) still returns this record.
        apiById.append(
                100002,
                SensitiveApi(
                        100002,
                        "android.location.LocationManager",
                        "requestSingleUpdate",
                        "",
                        "",
                        "",
                        arrayOf(
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"
                        ),
                        1,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // The first location-tagged record that is not a LocationManager call. It lists no
        // permissions and passes 0, unlike its neighbours 100000 to 100002 and 100004.
        apiById.append(
                100003,
                SensitiveApi(
                        100003,
                        "android.webkit.WebChromeClient",
                        "onGeolocationPermissionsShowPrompt",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // The fourth of the records that apiList repeats; its name resolves to 200004. The apiList
        // ids skip 200003 just as this range keeps 100003 for a different class.
        apiById.append(
                100004,
                SensitiveApi(
                        100004,
                        "android.location.LocationManager",
                        "getCurrentLocation",
                         "",
                        "",
                        "",
                        arrayOf(
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"
                        ),
                        1,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // From here to 100011, LocationManager records list a single fine-location permission and
        // pass 0, whereas the four records above list two permissions and pass 1.
        apiById.append(
                100005,
                SensitiveApi(
                        100005,
                        "android.location.LocationManager",
                        "addGpsStatusListener",
                         "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Same shape as 100005: one permission, int 0, tag "location".
        apiById.append(
                100006,
                SensitiveApi(
                        100006,
                        "android.location.LocationManager",
                        "addNmeaListener",
                         "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // arrayOf() with no arguments yields an empty array, just as emptyArray() does in other
        // records. So this record lists no permissions, unlike the LocationManager records around
        // it.
        apiById.append(
                100007,
                SensitiveApi(
                        100007,
                        "android.location.LocationManager",
                        "addProximityAlert",
                         "",
                        "",
                        "",
                        arrayOf(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // The last four LocationManager entries here, 100008 to 100011, all register listeners or
        // callbacks, and each lists only the fine-location permission.
        apiById.append(
                100008,
                SensitiveApi(
                        100008,
                        "android.location.LocationManager",
                        "registerAntennaInfoListener",
                         "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // One of the four LocationManager callback records from 100008 to 100011; its key is
        // unique because no other record uses this method name.
        apiById.append(
                100009,
                SensitiveApi(
                        100009,
                        "android.location.LocationManager",
                        "registerGnssMeasurementsCallback",
                         "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Distinct from 100009 only by method name, which is enough to give it its own key in the
        // name map.
        apiById.append(
                100010,
                SensitiveApi(
                        100010,
                        "android.location.LocationManager",
                        "registerGnssNavigationMessageCallback",
                         "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Last LocationManager record in the registered block. Later LocationManager names appear
        // only through apiList.
        apiById.append(
                100011,
                SensitiveApi(
                        100011,
                        "android.location.LocationManager",
                        "registerGnssStatusCallback",
                         "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // The backslash escapes the dollar sign, so the string holds the JVM binary name of the
        // nested class, GeolocationPermissions$Callback. Without the escape, Kotlin would treat
        // $Callback as a string template.
        apiById.append(
                100012,
                SensitiveApi(
                        100012,
                        "android.webkit.GeolocationPermissions\$Callback",
                        "invoke",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Id 100013 is not registered, so getApi(100013) returns null. This record and 100015
        // share the method name getAddress but differ in class, so each gets its own key in the
        // name map.
        apiById.append(
                100014,
                SensitiveApi(
                        100014,
                        "android.bluetooth.BluetoothDevice",
                        "getAddress",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("device_info", "bluetooth")
                )
        )
        // Same method name as 100014 on a different class. Both carry the two tags "device_info"
        // and "bluetooth".
        apiById.append(
                100015,
                SensitiveApi(
                        100015,
                        "android.bluetooth.BluetoothAdapter",
                        "getAddress",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("device_info", "bluetooth")
                )
        )
        // A java.net class rather than an Android one, tagged "network". The same class appears
        // again at 101701 with a different method and a different tag.
        apiById.append(
                100016,
                SensitiveApi(
                        100016,
                        "java.net.NetworkInterface",
                        "getNetworkInterfaces",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network")
                )
        )
        // Tagged "bluetooth" only, unlike the two getAddress records, which also carry
        // "device_info".
        apiById.append(
                100017,
                SensitiveApi(
                        100017,
                        "android.bluetooth.BluetoothAdapter",
                        "getBondedDevices",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("bluetooth")
                )
        )
        // Last bluetooth record; like the others in this group, it lists no permissions.
        apiById.append(
                100018,
                SensitiveApi(
                        100018,
                        "android.bluetooth.BluetoothAdapter",
                        "startDiscovery",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("bluetooth")
                )
        )
        // First of four ExifInterface records, 100019 to 100022. All four list no permissions and
        // carry the tags "exif" and "location".
        apiById.append(
                100019,
                SensitiveApi(
                        100019,
                        "android.media.ExifInterface",
                        "getLatLong",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("exif", "location")
                )
        )
        // Its key is "android.media.ExifInterface.getAttribute", which differs from the keys of
        // getAttributeDouble and getAttributeInt, so all three stay separate in the name map.
        apiById.append(
                100020,
                SensitiveApi(
                        100020,
                        "android.media.ExifInterface",
                        "getAttribute",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("exif", "location")
                )
        )
        // Same tags as the other ExifInterface records.
        apiById.append(
                100021,
                SensitiveApi(
                        100021,
                        "android.media.ExifInterface",
                        "getAttributeDouble",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("exif", "location")
                )
        )
        // Last ExifInterface record; the next one moves to a different class under the same tags.
        apiById.append(
                100022,
                SensitiveApi(
                        100022,
                        "android.media.ExifInterface",
                        "getAttributeInt",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("exif", "location")
                )
        )
        // Uses the same two tags as the ExifInterface group although it names a different class.
        // The ids then jump from 100023 to 100100.
        apiById.append(
                100023,
                SensitiveApi(
                        100023,
                        "android.media.MediaMetadataRetriever",
                        "extractMetadata",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("exif", "location")
                )
        )
        // Start of the camera band. From here to 100206, every record lists the single CAMERA
        // permission and the tag "video".
        apiById.append(
                100100,
                SensitiveApi(
                        100100,
                        "android.hardware.Camera",
                        "open",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.CAMERA"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("video")
                )
        )
        // Shares its class and method with 100106. The name map keeps 100106, but getApi(100101)
        // still returns this record.
        apiById.append(
                100101,
                SensitiveApi(
                        100101,
                        "android.hardware.Camera",
                        "release",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.CAMERA"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("video")
                )
        )
        // Same name as 100101. Being the higher id, it is the value that buildNameToIdMap leaves
        // under "android.hardware.Camera.release".
        apiById.append(
                100106,
                SensitiveApi(
                        100106,
                        "android.hardware.Camera",
                        "release",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.CAMERA"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("video")
                )
        )
        // The escaped dollar sign keeps the nested class name, giving the key
        // "android.hardware.camera2.CameraDevice$StateCallback.onOpened". This key is separate
        // from the CameraDevice records below.
        apiById.append(
                100200,
                SensitiveApi(
                        100200,
                        "android.hardware.camera2.CameraDevice\$StateCallback",
                        "onOpened",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.CAMERA"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("video")
                )
        )
        // Shares its name with 100205, so a name lookup for CameraDevice.close yields 100205, not
        // this id.
        apiById.append(
                100201,
                SensitiveApi(
                        100201,
                        "android.hardware.camera2.CameraDevice",
                        "close",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.CAMERA"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("video")
                )
        )
        // Wins the shared CameraDevice.close key over 100201 because it is visited later in
        // ascending order.
        apiById.append(
                100205,
                SensitiveApi(
                        100205,
                        "android.hardware.camera2.CameraDevice",
                        "close",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.CAMERA"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("video")
                )
        )
        // Last camera record; ids 100207 to 100399 are unused.
        apiById.append(
                100206,
                SensitiveApi(
                        100206,
                        "android.hardware.camera2.CameraManager",
                        "openCamera",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.CAMERA"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("video")
                )
        )
        // Start of the AudioRecord group. Every record from here to 100405 lists the single
        // RECORD_AUDIO permission and the tag "audio". Id 100402 is not registered, so
        // getApi(100402) returns null.
        apiById.append(
                100400,
                SensitiveApi(
                        100400,
                        "android.media.AudioRecord",
                        "startRecording",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.RECORD_AUDIO"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("audio")
                )
        )
        // Shares AudioRecord.stop with 100404; the name map ends up holding 100404.
        apiById.append(
                100401,
                SensitiveApi(
                        100401,
                        "android.media.AudioRecord",
                        "stop",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.RECORD_AUDIO"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("audio")
                )
        )
        // Shares AudioRecord.release with 100405, which the name map keeps instead of this id.
        apiById.append(
                100403,
                SensitiveApi(
                        100403,
                        "android.media.AudioRecord",
                        "release",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.RECORD_AUDIO"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("audio")
                )
        )
        // Second AudioRecord.stop record. As the higher of the two ids, it is the one the name map
        // holds.
        apiById.append(
                100404,
                SensitiveApi(
                        100404,
                        "android.media.AudioRecord",
                        "stop",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.RECORD_AUDIO"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("audio")
                )
        )
        // After this key, indexApiList inserts apiList's 100496 to 100499 before 100500. Because
        // append keeps this method's keys ascending and put sorts the rest, all of those keys stay
        // in order.
        apiById.append(
                100405,
                SensitiveApi(
                        100405,
                        "android.media.AudioRecord",
                        "release",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.RECORD_AUDIO"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("audio")
                )
        )
        // The four MediaRecorder records, 100500 to 100503, each carry both "audio" and "video"
        // while listing only the RECORD_AUDIO permission.
        apiById.append(
                100500,
                SensitiveApi(
                        100500,
                        "android.media.MediaRecorder",
                        "prepare",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.RECORD_AUDIO"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("audio", "video")
                )
        )
        // Its key "android.media.MediaRecorder.release" is separate from the AudioRecord and
        // Camera release keys because the class part differs.
        apiById.append(
                100501,
                SensitiveApi(
                        100501,
                        "android.media.MediaRecorder",
                        "release",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.RECORD_AUDIO"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("audio", "video")
                )
        )
        // Same tags and permission as the other MediaRecorder records.
        apiById.append(
                100502,
                SensitiveApi(
                        100502,
                        "android.media.MediaRecorder",
                        "start",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.RECORD_AUDIO"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("audio", "video")
                )
        )
        // Last MediaRecorder record; ids then jump to 100700.
        apiById.append(
                100503,
                SensitiveApi(
                        100503,
                        "android.media.MediaRecorder",
                        "stop",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.RECORD_AUDIO"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("audio", "video")
                )
        )
        // The three SensorManager records, tagged "motion", list no permissions. Id 100701 is
        // skipped, so getApi(100701) returns null.
        apiById.append(
                100700,
                SensitiveApi(
                        100700,
                        "android.hardware.SensorManager",
                        "registerListener",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("motion")
                )
        )
        // Shares the "motion" tag with 100700 and 100703.
        apiById.append(
                100702,
                SensitiveApi(
                        100702,
                        "android.hardware.SensorManager",
                        "getSensorList",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("motion")
                )
        )
        // Last SensorManager record before the telephony and cell-location band, which starts at
        // 100900.
        apiById.append(
                100703,
                SensitiveApi(
                        100703,
                        "android.hardware.SensorManager",
                        "getDefaultSensor",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("motion")
                )
        )
        // Start of the cell-location band, 100900 to 100913. Most of these records carry the tag
        // "location"; 100913 is the one exception.
        apiById.append(
                100900,
                SensitiveApi(
                        100900,
                        "android.telephony.TelephonyManager",
                        "getCellLocation",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // The first three CdmaCellLocation records, 100901 to 100903, list the fine-location
        // permission. The next two, 100904 and 100905, list none.
        apiById.append(
                100901,
                SensitiveApi(
                        100901,
                        "android.telephony.cdma.CdmaCellLocation",
                        "getBaseStationId",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // One of the permission-listing CdmaCellLocation records.
        apiById.append(
                100902,
                SensitiveApi(
                        100902,
                        "android.telephony.cdma.CdmaCellLocation",
                        "getBaseStationLatitude",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Last CdmaCellLocation record that lists a permission.
        apiById.append(
                100903,
                SensitiveApi(
                        100903,
                        "android.telephony.cdma.CdmaCellLocation",
                        "getBaseStationLongitude",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Same class as the three records above, but its permission array is empty.
        apiById.append(
                100904,
                SensitiveApi(
                        100904,
                        "android.telephony.cdma.CdmaCellLocation",
                        "getSystemId",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Last CdmaCellLocation record; like 100904, it lists no permissions.
        apiById.append(
                100905,
                SensitiveApi(
                        100905,
                        "android.telephony.cdma.CdmaCellLocation",
                        "getNetworkId",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // The three GsmCellLocation records, 100906 to 100908, list no permissions but keep the
        // "location" tag.
        apiById.append(
                100906,
                SensitiveApi(
                        100906,
                        "android.telephony.gsm.GsmCellLocation",
                        "getCid",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Its key "android.telephony.gsm.GsmCellLocation.getLac" is unique in the registry.
        apiById.append(
                100907,
                SensitiveApi(
                        100907,
                        "android.telephony.gsm.GsmCellLocation",
                        "getLac",
                        "",
                        "",
                        "",
                         emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Last GsmCellLocation record.
        apiById.append(
                100908,
                SensitiveApi(
                        100908,
                        "android.telephony.gsm.GsmCellLocation",
                        "getPsc",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // The TelephonyManager and PhoneStateListener records from 100909 to 100912 return to
        // listing the fine-location permission.
        apiById.append(
                100909,
                SensitiveApi(
                        100909,
                        "android.telephony.TelephonyManager",
                        "getAllCellInfo",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Shares class and permission with 100909 but has its own key.
        apiById.append(
                100910,
                SensitiveApi(
                        100910,
                        "android.telephony.TelephonyManager",
                        "requestCellInfoUpdate",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // The class here is PhoneStateListener, so its key is separate from the TelephonyManager
        // ones.
        apiById.append(
                100911,
                SensitiveApi(
                        100911,
                        "android.telephony.PhoneStateListener",
                        "onCellLocationChanged",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Same class, permission and tag as 100911.
        apiById.append(
                100912,
                SensitiveApi(
                        100912,
                        "android.telephony.PhoneStateListener",
                        "onCellInfoChanged",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location")
                )
        )
        // Ends the 1009xx band, but is tagged "network" rather than "location" and lists no
        // permissions.
        apiById.append(
                100913,
                SensitiveApi(
                        100913,
                        "android.telephony.TelephonyManager",
                        "listen",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network")
                )
        )
        // Carries three tags, "location", "wifi" and "device_info". The same tag set appears on
        // 101100 and 101700.
        apiById.append(
                101000,
                SensitiveApi(
                        101000,
                        "android.net.wifi.WifiInfo",
                        "getSSID",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location", "wifi", "device_info")
                )
        )
        // Lists two permissions yet passes 0. The int is therefore not tied to the number of
        // listed permissions: 100000 also lists two and passes 1.
        apiById.append(
                101001,
                SensitiveApi(
                        101001,
                        "android.net.wifi.WifiManager",
                        "getConfiguredNetworks",
                        "",
                        "",
                        "",
                        arrayOf(
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_WIFI_STATE"
                        ),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location", "wifi")
                )
        )
        // Same class and tags as 101000, with a different method, so it gets its own key.
        apiById.append(
                101100,
                SensitiveApi(
                        101100,
                        "android.net.wifi.WifiInfo",
                        "getBSSID",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location", "wifi", "device_info")
                )
        )
        // Its key "android.os.Build.getSerial" is separate from 102002, whose method argument is
        // "SERIAL".
        apiById.append(
                101200,
                SensitiveApi(
                        101200,
                        "android.os.Build",
                        "getSerial",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("device_info")
                )
        )
        // Start of the records tagged "application", which run to 101311. Id 101303 is skipped, so
        // getApi(101303) returns null.
        apiById.append(
                101300,
                SensitiveApi(
                        101300,
                        "android.app.ActivityManager",
                        "getRecentTasks",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // Shares the ActivityManager class with its neighbours; none of them lists permissions.
        apiById.append(
                101301,
                SensitiveApi(
                        101301,
                        "android.app.ActivityManager",
                        "getRunningTasks",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // Last ActivityManager record.
        apiById.append(
                101302,
                SensitiveApi(
                        101302,
                        "android.app.ActivityManager",
                        "getRunningServices",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // Start of the PackageManager records, which are interleaved with the AccessibilityManager
        // ones at 101306 and 101307.
        apiById.append(
                101304,
                SensitiveApi(
                        101304,
                        "android.content.pm.PackageManager",
                        "getInstalledApplications",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // Its key differs from that of getInstalledApplications only by the method suffix, so both
        // stay separate in the name map.
        apiById.append(
                101305,
                SensitiveApi(
                        101305,
                        "android.content.pm.PackageManager",
                        "getInstalledApplicationsAsUser",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // Tagged "application", unlike 101307, which names the same class with an empty tag list.
        apiById.append(
                101306,
                SensitiveApi(
                        101306,
                        "android.view.accessibility.AccessibilityManager",
                        "getInstalledAccessibilityServiceList",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // One of the records whose locationPrivacy is an empty list.
        apiById.append(
                101307,
                SensitiveApi(
                        101307,
                        "android.view.accessibility.AccessibilityManager",
                        "getEnabledAccessibilityServiceList",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = emptyList()
                )
        )
        // Back to PackageManager after the two AccessibilityManager records.
        apiById.append(
                101308,
                SensitiveApi(
                        101308,
                        "android.content.pm.PackageManager",
                        "getInstalledPackagesAsUser",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // Same class, tag and empty permission array as 101308.
        apiById.append(
                101309,
                SensitiveApi(
                        101309,
                        "android.content.pm.PackageManager",
                        "getInstalledPackages",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // Another PackageManager record tagged "application".
        apiById.append(
                101310,
                SensitiveApi(
                        101310,
                        "android.content.pm.PackageManager",
                        "getPackagesForUid",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // Last record tagged "application"; ids then jump to 101400.
        apiById.append(
                101311,
                SensitiveApi(
                        101311,
                        "android.content.pm.PackageManager",
                        "queryIntentActivities",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("application")
                )
        )
        // Lists READ_PHONE_STATE and carries "network" and "device_info". Several later telephony
        // records repeat this pairing.
        apiById.append(
                101400,
                SensitiveApi(
                        101400,
                        "android.telephony.TelephonyManager",
                        "getSimSerialNumber",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Formatted with the record on the same line as its key, but the arguments follow the same
        // pattern as every other record.
        apiById.append(
                101500, SensitiveApi(
                101500,
                "android.telephony.SubscriptionInfo",
                "getIccId",
                "",
                "",
                "",
                arrayOf("android.permission.READ_PHONE_STATE"),
                0,
                checkBlock = false,
                locationPrivacy = listOf("network", "device_info")
        )
        )
        // Start of 101600 to 101602. All three list READ_PHONE_STATE and carry "network" and
        // "device_info".
        apiById.append(
                101600,
                SensitiveApi(
                        101600,
                        "android.telephony.TelephonyManager",
                        "getDeviceId",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Same permission and tags as 101600.
        apiById.append(
                101601,
                SensitiveApi(
                        101601,
                        "android.telephony.TelephonyManager",
                        "getImei",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Last of the three records in this group.
        apiById.append(
                101602,
                SensitiveApi(
                        101602,
                        "android.telephony.TelephonyManager",
                        "getMeid",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // WifiInfo again, sharing the three-tag set with 101000 and 101100.
        apiById.append(
                101700,
                SensitiveApi(
                        101700,
                        "android.net.wifi.WifiInfo",
                        "getMacAddress",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("location", "wifi", "device_info")
                )
        )
        // Same class as 100016 but tagged only "device_info", whereas 100016 is tagged "network".
        // Tags are set per record, not per class.
        apiById.append(
                101701,
                SensitiveApi(
                        101701,
                        "java.net.NetworkInterface",
                        "getHardwareAddress",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("device_info")
                )
        )
        // Start of the ten clipboard records, 101800 to 101809. Every one lists no permissions and
        // carries the single tag "clipboard".
        apiById.append(
                101800,
                SensitiveApi(
                        101800,
                        "android.content.ClipboardManager",
                        "clearPrimaryClip",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Part of the clipboard group described above.
        apiById.append(
                101801,
                SensitiveApi(
                        101801,
                        "android.content.ClipboardManager",
                        "addPrimaryClipChangedListener",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Paired by name with 101801; both keys exist separately.
        apiById.append(
                101802,
                SensitiveApi(
                        101802,
                        "android.content.ClipboardManager",
                        "removePrimaryClipChangedListener",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Clipboard read record; same shape as its neighbours.
        apiById.append(
                101803,
                SensitiveApi(
                        101803,
                        "android.content.ClipboardManager",
                        "getPrimaryClip",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Its key "android.content.ClipboardManager.getText" is distinct from that of setText at
        // 101808.
        apiById.append(
                101804,
                SensitiveApi(
                        101804,
                        "android.content.ClipboardManager",
                        "getText",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Same shape as the other clipboard records.
        apiById.append(
                101805,
                SensitiveApi(
                        101805,
                        "android.content.ClipboardManager",
                        "hasPrimaryClip",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Same shape as the other clipboard records.
        apiById.append(
                101806,
                SensitiveApi(
                        101806,
                        "android.content.ClipboardManager",
                        "hasText",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Same shape as the other clipboard records.
        apiById.append(
                101807,
                SensitiveApi(
                        101807,
                        "android.content.ClipboardManager",
                        "setPrimaryClip",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Same shape as the other clipboard records.
        apiById.append(
                101808,
                SensitiveApi(
                        101808,
                        "android.content.ClipboardManager",
                        "setText",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Last of the ten clipboard records.
        apiById.append(
                101809,
                SensitiveApi(
                        101809,
                        "android.content.ClipboardManager",
                        "getPrimaryClipDescription",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("clipboard")
                )
        )
        // Same permission and tags as 101400.
        apiById.append(
                101900,
                SensitiveApi(
                        101900,
                        "android.telephony.TelephonyManager",
                        "getSubscriberId",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Lists three permissions and passes 1, one of the six records here with that value.
        apiById.append(
                102000,
                SensitiveApi(
                        102000,
                        "android.telephony.TelephonyManager",
                        "getLine1Number",
                        "",
                        "",
                        "",
                        arrayOf(
                                "android.permission.READ_PHONE_STATE",
                                "android.permission.READ_PHONE_NUMBERS",
                                "android.permission.READ_SMS"
                        ),
                        1,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Same class as 102000, but lists only one permission and passes 0.
        apiById.append(
                102001,
                SensitiveApi(
                        102001,
                        "android.telephony.TelephonyManager",
                        "getVoiceMailNumber",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // The method argument "SERIAL" names a field rather than a method. It is stored and keyed
        // in exactly the same way, as "android.os.Build.SERIAL".
        apiById.append(
                102002,
                SensitiveApi(
                        102002,
                        "android.os.Build",
                        "SERIAL",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("device_info")
                )
        )
        // The escaped dollar sign keeps the nested class name. This record and 102004 both use
        // getString, but their keys differ by class: Settings$System versus Settings$Secure.
        apiById.append(
                102003,
                SensitiveApi(
                        102003,
                        "android.provider.Settings\$System",
                        "getString",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("device_info")
                )
        )
        // Shares the method name with 102003; the nested class name keeps the two keys apart.
        apiById.append(
                102004,
                SensitiveApi(
                        102004,
                        "android.provider.Settings\$Secure",
                        "getString",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("device_info")
                )
        )
        // Start of the SubscriptionManager records, 102005 to 102011. All of them list
        // READ_PHONE_STATE; their tags vary between "network" alone and "network" plus
        // "device_info".
        apiById.append(
                102005,
                SensitiveApi(
                        102005,
                        "android.telephony.SubscriptionManager",
                        "getActiveSubscriptionInfo",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Tagged "network" only, unlike 102005.
        apiById.append(
                102006,
                SensitiveApi(
                        102006,
                        "android.telephony.SubscriptionManager",
                        "getActiveSubscriptionInfoCount",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network")
                )
        )
        // Tagged "network" only.
        apiById.append(
                102007,
                SensitiveApi(
                        102007,
                        "android.telephony.SubscriptionManager",
                        "getActiveSubscriptionInfoForSimSlotIndex",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network")
                )
        )
        // Tagged with both "network" and "device_info", like 102005.
        apiById.append(
                102008,
                SensitiveApi(
                        102008,
                        "android.telephony.SubscriptionManager",
                        "getActiveSubscriptionInfoList",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Same permission and tags as 102008.
        apiById.append(
                102009,
                SensitiveApi(
                        102009,
                        "android.telephony.SubscriptionManager",
                        "getOpportunisticSubscriptions",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Same permission and tags as 102008.
        apiById.append(
                102010,
                SensitiveApi(
                        102010,
                        "android.telephony.SubscriptionManager",
                        "getSubscriptionsInGroup",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Last SubscriptionManager record, tagged "network" only.
        apiById.append(
                102011,
                SensitiveApi(
                        102011,
                        "android.telephony.SubscriptionManager",
                        "isActiveSubscriptionId",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.READ_PHONE_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network")
                )
        )
        // Same method name as 102000 but on TelecomManager, so the two get different keys. It
        // lists two permissions and passes 1.
        apiById.append(
                102012, SensitiveApi(
                102012,
                "android.telecom.TelecomManager",
                "getLine1Number",
                "",
                "",
                "",
                arrayOf("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS"),
                1,
                checkBlock = false,
                locationPrivacy = listOf("network", "device_info")
        )
        )
        // Id 102013 is skipped, so getApi(102013) returns null. This record lists no permissions
        // although its class is TelephonyManager.
        apiById.append(
                102014,
                SensitiveApi(
                        102014,
                        "android.telephony.TelephonyManager",
                        "getSubscriptionId",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // Same class and tags as 102014.
        apiById.append(
                102015,
                SensitiveApi(
                        102015,
                        "android.telephony.TelephonyManager",
                        "getDeviceSoftwareVersion",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network", "device_info")
                )
        )
        // CellIdentityLte appears only here, tagged "network".
        apiById.append(
                102016,
                SensitiveApi(
                        102016,
                        "android.telephony.CellIdentityLte",
                        "getTac",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network")
                )
        )
        // Last record before the jump to 102100.
        apiById.append(
                102017,
                SensitiveApi(
                        102017,
                        "android.telephony.TelephonyManager",
                        "getEsn",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("network")
                )
        )
        // Start of the six "screen_record" records, 102100 to 102105. None of them lists
        // permissions.
        apiById.append(
                102100, SensitiveApi(
                102100,
                "android.media.projection.MediaProjectionManager",
                "createScreenCaptureIntent",
                "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false,
                locationPrivacy = listOf("screen_record")
        )
        )
        // Same class as 102100, with its own key.
        apiById.append(
                102101,
                SensitiveApi(
                        102101,
                        "android.media.projection.MediaProjectionManager",
                        "getMediaProjection",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("screen_record")
                )
        )
        // MediaProjection, not MediaProjectionManager, so the class part of the key differs from
        // the two records above.
        apiById.append(
                102102, SensitiveApi(
                102102,
                "android.media.projection.MediaProjection",
                "stop",
                "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false,
                locationPrivacy = listOf("screen_record")
        )
        )
        // Its key "android.hardware.display.VirtualDisplay.release" adds one more distinct release
        // key to those for Camera, AudioRecord and MediaRecorder.
        apiById.append(
                102103, SensitiveApi(
                102103,
                "android.hardware.display.VirtualDisplay",
                "release",
                "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false,
                locationPrivacy = listOf("screen_record")
        )
        )
        // Same tag as the other screen records.
        apiById.append(
                102104,
                SensitiveApi(
                        102104,
                        "android.view.PixelCopy",
                        "request",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("screen_record")
                )
        )
        // Last screen record; ids then jump to 102300.
        apiById.append(
                102105, SensitiveApi(
                102105,
                "android.app.UiAutomation",
                "takeScreenShot",
                "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false,
                locationPrivacy = listOf("screen_record")
        )
        )
        // Lists two permissions and passes 0, like 101001. Its tags are "wifi" and "location", in
        // that order.
        apiById.append(
                102300, SensitiveApi(
                102300,
                "android.net.wifi.WifiManager",
                "getScanResults",
                "",
                "",
                "",
                arrayOf(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_WIFI_STATE"
                ),
                0,
                checkBlock = false,
                locationPrivacy = listOf("wifi", "location")
        )
        )
        // Same class and tags as 102300, but lists no permissions.
        apiById.append(
                102301, SensitiveApi(
                102301,
                "android.net.wifi.WifiManager",
                "getConnectionInfo",
                "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false,
                locationPrivacy = listOf("wifi", "location")
        )
        )
        // Tagged "wifi" alone, and lists CHANGE_WIFI_STATE rather than the location permission.
        apiById.append(
                102302,
                SensitiveApi(
                        102302, "android.net.wifi.WifiManager",
                        "startScan",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.CHANGE_WIFI_STATE"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("wifi")
                )
        )
        // Start of the five AccountManager records, 102500 to 102504. The first three list
        // GET_ACCOUNTS and the last two list none.
        apiById.append(
                102500, SensitiveApi(
                102500,
                "android.accounts.AccountManager",
                "getAccounts",
                "",
                "",
                "",
                arrayOf("android.permission.GET_ACCOUNTS"),
                0,
                checkBlock = false,
                locationPrivacy = listOf("account")
        )
        )
        // Lists GET_ACCOUNTS, like 102500.
        apiById.append(
                102501,
                SensitiveApi(
                        102501,
                        "android.accounts.AccountManager",
                        "getAccountsByType",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.GET_ACCOUNTS"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("account")
                )
        )
        // Last AccountManager record that lists a permission.
        apiById.append(
                102502,
                SensitiveApi(
                        102502,
                        "android.accounts.AccountManager",
                        "getAccountsByTypeAndFeatures",
                        "",
                        "",
                        "",
                        arrayOf("android.permission.GET_ACCOUNTS"),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("account")
                )
        )
        // Same class and tag as the records above, but with an empty permission array.
        apiById.append(
                102503, SensitiveApi(
                102503,
                "android.accounts.AccountManager",
                "addAccount",
                "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false, locationPrivacy = listOf("account")
        )
        )
        // Same shape as 102503.
        apiById.append(
                102504, SensitiveApi(
                102504,
                "android.accounts.AccountManager",
                "addAccountExplicitly",
                "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false, locationPrivacy = listOf("account")
        )
        )
        // The Activity and Fragment requestPermissions records carry empty tag lists. Their keys
        // differ by class.
        apiById.append(
                102600, SensitiveApi(
                102600,
                "android.app.Activity",
                "requestPermissions",
                "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false,
                locationPrivacy = emptyList()
        )
        )
        // Paired with 102600.
        apiById.append(
                102601, SensitiveApi(
                102601,
                "android.app.Fragment",
                "requestPermissions",
                "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false,
                locationPrivacy = emptyList()
        )
        )
        // The only record tagged "bookmark".
        apiById.append(
                102800,
                SensitiveApi(
                        102800,
                        "android.provider.Browser",
                        "getAllBookmarks",
                        "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("bookmark")
                )
        )
        // Carries an empty tag list and lists no permissions.
        apiById.append(
                102900, SensitiveApi(
                102900,
                "java.lang.Runtime",
                "exec",
           "",
                "",
                "",
                emptyArray(),
                0,
                checkBlock = false,
                locationPrivacy = emptyList()
        )
        )
        // Id 110000 stands apart from the 10xxxx bands. After this key, indexApiList's 200000 to
        // 200004 are inserted before 240004.
        apiById.append(
                110000,
                SensitiveApi(
                        110000,
                        "java.lang.reflect.Method",
                        "invoke",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = emptyList()
                )
        )
        // These last two ids sit above apiList's 2000xx band. Both carry the three tags "album",
        // "calendar" and "contact".
        apiById.append(
                240004,
                SensitiveApi(
                        240004,
                        "android.content.ContentResolver",
                        "query",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("album", "calendar", "contact")
                )
        )
        // The largest key in the registry. It is the last index that buildNameToIdMap visits, so
        // its name is written to the map last.
        apiById.append(
                240015,
                SensitiveApi(
                        240015,
                        "android.content.ContentResolver",
                        "applyBatch",
                         "",
                        "",
                        "",
                        emptyArray(),
                        0,
                        checkBlock = false,
                        locationPrivacy = listOf("album", "calendar", "contact")
                )
        )
    }
}
