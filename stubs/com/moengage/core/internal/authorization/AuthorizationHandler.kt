// Stand-in of the host SDK's core request authorization (not part of this module): the
// stand-in server asks for no token, so it holds none.
package com.moengage.core.internal.authorization

class AuthorizationHandler
