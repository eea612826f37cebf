/*
 * Turns accelerometer readings into a shake callback. register() starts and removeRegister() stops
 * sensor updates on this listener. onSensorChanged compares the total acceleration with gravity,
 * counts readings beyond the threshold, and calls the listener on every second counted reading.
 */
package co.kr.tordeno.billyangel.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class ShakeUtil(context: Context) : SensorEventListener{
    private val context: Context = context
    private var shakeNum = 0
    private val sensorMgr: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Null on a device without an accelerometer.
     */
    private val accelerometerSensor: Sensor? = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    companion object {
        // In m/s²: a magnitude of 30 gives |30 − 9.81| = 20.19, which counts, while a device at
        // rest stays near 0.
        private const val SHAKE_THRESHOLD = 17f
    }
    interface ShakeUtilInterface{
        fun shakeEvent()
    }
    private var shakeUtilInterface: ShakeUtilInterface? = null

    fun register() {
        sensorMgr.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun removeRegister() {
        sensorMgr.unregisterListener(this)
    }

    fun setShakeUtilInterface(listener: ShakeUtilInterface?){
        shakeUtilInterface = listener
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]

        // magnitude of the acceleration vector, compared against gravity
        val accelerationSquareRoot: Double = Math.sqrt(Math.pow(x.toDouble(), 2.0) + Math.pow(y.toDouble(), 2.0) + Math.pow(z.toDouble(), 2.0))
        // The count never decays, so two strong readings far apart in time still trigger a shake.
        if (Math.abs(accelerationSquareRoot - SensorManager.GRAVITY_EARTH) > SHAKE_THRESHOLD) {
            shakeNum++
            if (shakeUtilInterface != null && shakeNum >= 2) {
                shakeUtilInterface!!.shakeEvent()
                this.shakeNum = 0
            }

            }

    }

    /**
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {


    }

}
