// Stand-in of the host SDK's core exceptions (not part of this module).
package com.moengage.core.internal.exception

class NetworkRequestDisabledException(message: String) : Exception(message)

class NetworkRequestFailedException(message: String) : Exception(message)
