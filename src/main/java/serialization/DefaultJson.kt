package serialization

import kotlinx.serialization.json.Json

/**
 * The Json that PrefStorage encodes stored objects with when none is given.
 */
fun defaultJson(): Json = Json.Default
