// Stand-in of the host SDK's core executor (not part of this module): each instance runs its
// jobs in order on a thread of its own.
package com.moengage.core.internal.executor

import java.util.concurrent.Executors
import java.util.concurrent.Future

class Job(val tag: String, val isSynchronous: Boolean, val runnable: Runnable)

class TaskHandler {
    private val executor = Executors.newSingleThreadExecutor()

    fun submit(job: Job): Future<*> = executor.submit(job.runnable)

    fun execute(job: Job) = executor.execute(job.runnable)
}
