package app.session

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The session lifecycle's rules for starts that overlap other starts and stops. */
@RunWith(RobolectricTestRunner::class)
class LifecycleManagerTest {

    private fun context(id: String) =
        SessionContext(id, "backend-$id", VerifiedSettings("backend-$id", true, true, 3, 4, null), File("/tmp/$id"), 0L, null, null)

    @Test
    fun aStartDuringVerificationCancelsItAndWaitsItsTurn() = runBlocking {
        val lifecycle = LifecycleManager()
        assertEquals(ProceedingState.INSTANCE, lifecycle.startSession("a"))
        assertEquals(QueuedState.instance, lifecycle.startSession("b"))
        assertEquals(StoppingSession("a", null, StopReason.CANCELLED), lifecycle.stateFlow.value)
        // The stopped session may not come back while it stops; the queued one takes the slot after.
        assertTrue(lifecycle.startSession("a") is RestartRejectedState)
        assertEquals("b", lifecycle.stopCompleted2())
        assertEquals(VerifyingSession("b"), lifecycle.stateFlow.value)
    }

    @Test
    fun aServiceStartLeaseGoesStaleWhenTheSessionStops() = runBlocking {
        val lifecycle = LifecycleManager()
        val session = context("a")
        lifecycle.startSession("a")
        assertTrue(lifecycle.verificationCompleted(session))
        assertTrue(lifecycle.contextPhaseCompleted(session))
        val lease = (lifecycle.requestServiceStart(session) as LeaseGranted).lease
        lifecycle.stopSession2(StopReason.MANUAL)
        assertFalse(lifecycle.isLeaseActive(lease))
        assertFalse(lifecycle.ackServiceStarted(lease))
        assertEquals(StoppingSession("a", "backend-a", StopReason.MANUAL), lifecycle.stateFlow.value)
    }
}
