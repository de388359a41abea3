// Stands in for the effect SDK's HTTP methods.
package com.ss.ugc.effectplatform.network.http

enum class HttpMethod { GET, POST }
