package com.drarolin.lbi.base

/**
 * Base address for backend requests; the trailing slash lets relative paths be appended.
 */
val BASE_SYSTEM_URL = "http://app-backend.example/"
