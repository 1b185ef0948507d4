package com.example.clearupexpert.util

import java.io.File

object ThermalInfoUtil {
    /**
     * One line per thermal zone of /sys/class/thermal: "type : temp". Empty where the system does
     * not expose them.
     */
    fun getThermalInfo(): List<String> {
        val zones = File("/sys/class/thermal").listFiles { f -> f.name.startsWith("thermal_zone") }
            ?: return emptyList()
        return zones.sortedBy { it.name }.map { zone ->
            val type = File(zone, "type").takeIf { it.canRead() }?.readText()?.trim() ?: zone.name
            val temp = File(zone, "temp").takeIf { it.canRead() }?.readText()?.trim() ?: ""
            "$type : $temp"
        }
    }
}
