package app.glue

/** The scope callback that CallbackDispatcher.g hands to the scope: TaskDispatcher's kind 11 and 16 branches of d. */
typealias ScopeTask = TaskDispatcher
