package com.lorvaro.math;

// --------------------------------------------------------------------------
/**
* <b>A Quaternion data class</b><p>
* 
* This class implements a simple quaternion. You may use it, if you want to
* calculate with quaternions, to do some conversions to yaw/pitch/roll or
* convert a yaw/pitch/roll set to a quaternion representation.<br/>
* 
* To convert yaw/pitch/roll values to their quaternion
* representation you may use the ZenioQuaternion(double yaw, double pitch,
* double roll) constructor.<br/>
*
* To get the Euler angles for the quaternion representation you may use the
* getYaw(), getPitch() and getRoll() methods. These values are cached on
* first access.
* </p>
*/
public class ZenioQuaternion {
	
    /**
     * A cached angle is computed on first call and kept until multiply or add changes this
     * quaternion; writes to the public fields don't reset it.
     */
    private Double cacheYaw = null;
    private Double cachePitch = null;
    private Double cacheRoll = null;

    public double w;
    public double x;
    public double y;
    public double z;

    public ZenioQuaternion() {
        w = 1.0;
        x = 0.0;
        y = 0.0;
        z = 0.0;
    }

    /* A quaternion can be constructed through Euler angles (in degrees).
     */
    public ZenioQuaternion(double yaw, double pitch, double roll) {
        // Dividing by 360 instead of 180 converts degrees to radians and halves them in one step,
        // since each term uses the half angle; yaw 90 gives ty = PI/4.
        double ty = Math.PI * yaw / 360.0;
        double tp = Math.PI * pitch / 360.0;
        double tr = Math.PI * roll / 360.0;

        // Yaw alone gives w = cos(ty), z = sin(ty); pitch alone lands in y, roll alone in x.
        w = Math.cos(tr) * Math.cos(tp) * Math.cos(ty) + Math.sin(tr) * Math.sin(tp) * Math.sin(ty);
        x = Math.sin(tr) * Math.cos(tp) * Math.cos(ty) - Math.cos(tr) * Math.sin(tp) * Math.sin(ty);
        y = Math.cos(tr) * Math.sin(tp) * Math.cos(ty) + Math.sin(tr) * Math.cos(tp) * Math.sin(ty);
        z = Math.cos(tr) * Math.cos(tp) * Math.sin(ty) - Math.sin(tr) * Math.sin(tp) * Math.cos(ty);
    }

    public ZenioQuaternion(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public ZenioQuaternion(ZenioQuaternion q) {
        this.w = q.w;
        this.x = q.x;
        this.y = q.y;
        this.z = q.z;
    }

    public double getRoll() {
        if(cacheRoll == null)
            cacheRoll = Math.atan2(2 * (w * x + y * z), 1 - 2 * (x * x + y * y)) * 180.0 / Math.PI;
        return cacheRoll;
    }

    public double getPitch() {
        // Math.asin yields NaN once its argument leaves [-1, 1], possible when the norm is not 1;
        // a NaN is cached like any value.
        if(cachePitch == null)
            cachePitch = Math.asin(2 * (w * y - z * x)) * 180.0 / Math.PI;
        return cachePitch;
    }

    public double getYaw() {
        if(cacheYaw == null)
            cacheYaw = Math.atan2(2 * (w * z + x * y), 1 - 2 * (y * y + z * z)) * 180.0 / Math.PI;
        return cacheYaw;
    }

    /* Multiplies this quaternion by q in place.
     * @param q
     * @return this quaternion
     */
    public ZenioQuaternion multiply(ZenioQuaternion q) {
        // All four results go to locals first because each formula reads every old component,
        // which also keeps multiply(this) correct.
        double _w = w*q.w - x*q.x - y*q.y - z*q.z;
        double _x = w*q.x + x*q.w + y*q.z - z*q.y;
        double _y = w*q.y - x*q.z + y*q.w + z*q.x;
        double _z = w*q.z + x*q.y - y*q.x + z*q.w;

        this.w = _w;
        this.x = _x;
        this.y = _y;
        this.z = _z;
        cacheYaw = cachePitch = cacheRoll = null;

        return this;
    }

    public ZenioQuaternion multiply(double factor) {
        this.w *= factor;
        this.x *= factor;
        this.y *= factor;
        this.z *= factor;
        cacheYaw = cachePitch = cacheRoll = null;

        return this;
    }

    public double norm() {
        return Math.sqrt(w*w + x*x + y*y + z*z);
    }

    public ZenioQuaternion add(ZenioQuaternion q) {
        this.w += q.w;
        this.x += q.x;
        this.y += q.y;
        this.z += q.z;
        cacheYaw = cachePitch = cacheRoll = null;

        return this;
    }
}
