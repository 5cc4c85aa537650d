// Stand-in for a request-cancel callback (requests).
package requests

import scopes.ScopeAction

interface CancelCallback {
    fun cancelRequest(action: ScopeAction)
}
