package com.lanlenia.maestro.pizzamaestro

import app.occlusion.OcclusionRulesRepository
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields
import com.uxcam.screenshot.model.UXCamOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import screenshot.occlusion.OcclusionRuleEngine

/** Which screens the configured occlusions apply to (the rule engine behind the start configuration's occlusions). */
class OcclusionRulesTest {
    private val rules = OcclusionRulesRepository(OcclusionRuleEngine())

    @Test
    fun eachOcclusionAppliesToTheScreensItNamesOrToAllButThem() {
        rules.add(UXCamOverlay.Builder().setScreens(listOf("Checkout")).build())
        rules.add(UXCamBlur.Builder().setBlurRadius(12).setScreens(listOf("Checkout", "Login")).setExcludeMentionedScreens(true).build())
        rules.add(UXCamOccludeAllTextFields.Builder().setScreens(listOf("Login")).build())

        assertTrue(rules.getOcclusion("Checkout") is UXCamOverlay)
        assertNull(rules.getOcclusion("Login"))
        assertEquals(12, (rules.getOcclusion("Menu") as UXCamBlur).blurRadius)
        assertTrue(rules.isOccluded("Login"))
        assertFalse(rules.isOccluded("Menu"))
    }
}
