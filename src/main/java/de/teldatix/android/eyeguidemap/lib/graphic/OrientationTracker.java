/*
 * Fuses accelerometer, magnetometer and gyroscope events into azimuth, pitch and roll angles. Each
 * accelerometer event recomputes absolute angles from the newest stored magnetic reading. Each
 * gyroscope event integrates a small rotation into a running rotation matrix. After start, a timer
 * task blends both estimates every 30 ms, rebuilds the matrix from the blend and notifies the
 * update listener. Gyro integration and the timer task synchronize on the tracker, because the
 * timer runs on its own thread.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks the mobile device orientation.
 *
 */
class OrientationTracker implements SensorEventListener {

    public interface AccuracyListener {

        public void onAccuracy(short accuracy);
    }

    public interface OrientationUpdateListener {

        public void onOrientationUpdated(float[] accelerometer, float[] gyroscope, float[] smoothed);
    }
    /**
     * Optional. While it is null, accuracy changes are dropped.
     */
    private AccuracyListener accuracyListener;
    /**
     * Row-major 3x3 matrix integrated from the gyro. Every multiply replaces it with a new array,
     * and each smoothing tick rebuilds it from the blended angles.
     */
    private float[] rotationMatrix;
    /**
     * Angles derived from rotationMatrix on each gyro event. The smoothing task overwrites them
     * with the blended angles.
     */
    private final float[] orientation = new float[3];
    private final float[] accelerometer = new float[3];
    /**
     * Only stored when it arrives; it is consumed on the next accelerometer event.
     */
    private final float[] magnetic = new float[3];
    private final float[] accelMagMatrix = new float[9];
    private final float[] gyro = new float[3];
    /**
     * Nanosecond timestamp of the previous gyro event. Zero means there was no earlier sample, so
     * the first event integrates nothing.
     */
    private long lastTimestamp;
    /**
     * While true, the next gyro event seeds rotationMatrix from the accelerometer/magnetometer
     * angles.
     */
    private boolean initialized = true;
    /**
     * Absolute angles from accelerometer plus magnetometer. They keep their last value whenever
     * getRotationMatrix fails.
     */
    private final float[] accelOrientation = new float[3];
    private final OrientationUpdateListener updateListener;
    private Timer timer;
    private final float[] smoothed = new float[3];

    public OrientationTracker(OrientationUpdateListener updateListener) {
        this.updateListener = updateListener;
        orientation[0] = 0.0f;
        orientation[1] = 0.0f;
        orientation[2] = 0.0f;

        // Starts as the identity, so the seeding multiply on the first gyro event yields the seed
        // matrix itself.
        rotationMatrix = new float[9];
        rotationMatrix[0] = 1.0f;
        rotationMatrix[1] = 0.0f;
        rotationMatrix[2] = 0.0f;
        rotationMatrix[3] = 0.0f;
        rotationMatrix[4] = 1.0f;
        rotationMatrix[5] = 0.0f;
        rotationMatrix[6] = 0.0f;
        rotationMatrix[7] = 0.0f;
        rotationMatrix[8] = 1.0f;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only magnetic-field accuracy is forwarded, narrowed to a short.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (accuracyListener != null)
                accuracyListener.onAccuracy((short) accuracy);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Only the accelerometer triggers a recompute, so the absolute angles refresh at
                // the accelerometer rate using whichever magnetic reading is newest.
                System.arraycopy(event.values, 0, accelerometer, 0, 3);
                computeOrientation();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magnetic, 0, 3);
                break;
            case Sensor.TYPE_GYROSCOPE:
                processGyro(event);
                break;
        }
    }

    private void computeOrientation() {
        // If the rotation matrix cannot be computed, accelOrientation keeps its previous angles.
        if (SensorManager.getRotationMatrix(accelMagMatrix, null, accelerometer, magnetic)) {
            SensorManager.getOrientation(accelMagMatrix, accelOrientation);
        }
    }

    /**
     * Returns the live array rather than a copy. The smoothing task writes the blended angles
     * straight into it.
     */
    private float[] getOrientation() {
        return orientation;
    }

    public void start() {
        timer = new Timer();

        // The first blend runs after 1000 ms, then at a fixed rate every 30 ms on the Timer's
        // thread.
        timer.scheduleAtFixedRate(new OrientationSmoothingTask(), 1000, 30);
    }

    public void stop() {
        // A cancelled Timer cannot be reused, so start always creates a fresh one.
        if (timer != null)
            timer.cancel();

    }

    /**
     * Synchronized so that integration never interleaves with the smoothing task, which rebuilds
     * rotationMatrix and overwrites orientation.
     */
    private synchronized void processGyro(SensorEvent gyroEvent) {
        if (accelOrientation == null)
            return;

        float[] gyroMatrix = new float[9];
        // Seeds the gyro matrix once from the absolute angles, so integration starts from a real
        // heading rather than from the identity.
        if (initialized) {
            float[] initRotationMatrix = eulerToMatrix(accelOrientation);

            // The initialization of the gyroscope based rotation matrix
            SensorManager.getOrientation(initRotationMatrix, new float[3]);
            rotationMatrix = multiplyMatrix(rotationMatrix, initRotationMatrix);
            initialized = false;
        }
        float[] deltaRotationVector = new float[4];
        // With no earlier timestamp there is no interval to integrate, so the delta vector stays
        // all zero for the first event.
        if (lastTimestamp != 0) {
            // Converts nanoseconds to seconds. For example, events 10,000,000 ns apart give dT =
            // 0.01 s, and 0.005 is passed on as theta.
            final float dT = (gyroEvent.timestamp - lastTimestamp) * 1e-9f;
            // Axis of the rotation sample, not normalized yet.
            System.arraycopy(gyroEvent.values, 0, gyro, 0, 3);
            axisAngleToQuaternion(gyro, deltaRotationVector, dT / 2.0f);
        }

        lastTimestamp = gyroEvent.timestamp;
        SensorManager.getRotationMatrixFromVector(gyroMatrix, deltaRotationVector);
        // Post-multiplies the accumulated matrix by this step's rotation, then derives the angles
        // into orientation.
        rotationMatrix = multiplyMatrix(rotationMatrix, gyroMatrix);
        SensorManager.getOrientation(rotationMatrix, orientation);
    }

    /**
     * The angular speed is the axis length, so theta * axisLength is half the rotation angle of
     * this step. Example: 2 rad/s about z with theta 0.005 gives a half angle of 0.01 and the
     * quaternion (0, 0, sin 0.01, cos 0.01). Below 1e-9 the normalized axis stays zero and the
     * result is (0, 0, 0, 1).
     */
    private void axisAngleToQuaternion(float[] axisX, float[] quaternion, float theta) {
        final float[] normValues = new float[3];
        final float axisLength = (float) Math.sqrt(axisX[0] * axisX[0] + axisX[1] * axisX[1] + axisX[2] * axisX[2]);
        if (axisLength > 0.000000001f) {
            normValues[0] = axisX[0] / axisLength;
            normValues[1] = axisX[1] / axisLength;
            normValues[2] = axisX[2] / axisLength;
        }

        float thetaOverTwo = theta * axisLength;
        float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
        float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
        quaternion[0] = sinThetaOverTwo * normValues[0];
        quaternion[1] = sinThetaOverTwo * normValues[1];
        quaternion[2] = sinThetaOverTwo * normValues[2];
        quaternion[3] = cosThetaOverTwo;
    }

    /**
     * Converts euler angles to a rotation matrix.
     *
     * @param orientation The orientation angles
     * @return The rotation matrix
     */
    private float[] eulerToMatrix(float[] orientation) {
        float[] rotationX = new float[9];
        float[] rotationY = new float[9];
        float[] rotationZ = new float[9];

        // orientation[0] (azimuth) drives the Z matrix, [1] (pitch) the X matrix and [2] (roll)
        // the Y matrix. The product is Z·(X·Y).
        float rx = (float) Math.sin(orientation[1]);
        float ry = (float) Math.cos(orientation[1]);
        float rz = (float) Math.sin(orientation[2]);
        float rw = (float) Math.cos(orientation[2]);
        float sx = (float) Math.sin(orientation[0]);
        float sy = (float) Math.cos(orientation[0]);

        rotationX[0] = 1.0f;
        rotationX[1] = 0.0f;
        rotationX[2] = 0.0f;
        rotationX[3] = 0.0f;
        rotationX[4] = ry;
        rotationX[5] = rx;
        rotationX[6] = 0.0f;
        rotationX[7] = -rx;
        rotationX[8] = ry;

        rotationY[0] = rw;
        rotationY[1] = 0.0f;
        rotationY[2] = rz;
        rotationY[3] = 0.0f;
        rotationY[4] = 1.0f;
        rotationY[5] = 0.0f;
        rotationY[6] = -rz;
        rotationY[7] = 0.0f;
        rotationY[8] = rw;

        rotationZ[0] = sy;
        rotationZ[1] = sx;
        rotationZ[2] = 0.0f;
        rotationZ[3] = -sx;
        rotationZ[4] = sy;
        rotationZ[5] = 0.0f;
        rotationZ[6] = 0.0f;
        rotationZ[7] = 0.0f;
        rotationZ[8] = 1.0f;

        float[] result = multiplyMatrix(rotationZ, multiplyMatrix(rotationX, rotationY));
        return result;
    }

    /**
     * Returns a new row-major 3x3 product m1·m2 and leaves both inputs unchanged. Operand order
     * matters because matrix products don't commute.
     */
    private float[] multiplyMatrix(float[] m1, float[] m2) {

        float[] result = new float[9];

        result[0] = m1[0] * m2[0] + m1[1] * m2[3] + m1[2] * m2[6];
        result[1] = m1[0] * m2[1] + m1[1] * m2[4] + m1[2] * m2[7];
        result[2] = m1[0] * m2[2] + m1[1] * m2[5] + m1[2] * m2[8];
        result[3] = m1[3] * m2[0] + m1[4] * m2[3] + m1[5] * m2[6];
        result[4] = m1[3] * m2[1] + m1[4] * m2[4] + m1[5] * m2[7];
        result[5] = m1[3] * m2[2] + m1[4] * m2[5] + m1[5] * m2[8];
        result[6] = m1[6] * m2[0] + m1[7] * m2[3] + m1[8] * m2[6];
        result[7] = m1[6] * m2[1] + m1[7] * m2[4] + m1[8] * m2[7];
        result[8] = m1[6] * m2[2] + m1[7] * m2[5] + m1[8] * m2[8];

        return result;
    }

    public void setAccuracyListener(AccuracyListener listener) {
        accuracyListener = listener;
    }

    /**
     * Complementary filter: a 0.98 weight keeps the gyro angle dominant, while about 0.02 slowly
     * pulls it toward the absolute angle.
     */
    private class OrientationSmoothingTask extends TimerTask {

        @Override
        public void run() {
            synchronized (OrientationTracker.this) {
            float[] values = OrientationTracker.this.getOrientation();
            // Blend the gyro based angles with the accelerometer/magnetometer based angles,
            // shifting by 2*PI where the two lie on opposite sides of the -PI/PI wrap-around.
            if (values[0] < -0.5 * Math.PI && accelOrientation[0] > 0.0) {
                // Example: gyro -3.1 and accel 3.1 give 0.98·3.1832 + 0.02·3.1 = 3.1815. That
                // exceeds π and wraps to -3.1017. A plain blend would instead give -2.976, which
                // is dragged toward zero.
                smoothed[0] = (float) (0.98f * (values[0] + 2.0 * Math.PI) + 0.01999998f * accelOrientation[0]);
                smoothed[0] -= (smoothed[0] > Math.PI) ? 2.0 * Math.PI : 0;
            } else if (accelOrientation[0] < -0.5 * Math.PI && values[0] > 0.0) {
                smoothed[0] = (float) (0.98f * values[0] + 0.01999998f * (accelOrientation[0] + 2.0 * Math.PI));
                smoothed[0] -= (smoothed[0] > Math.PI) ? 2.0 * Math.PI : 0;
            } else {
                // Both angles lie on the same side of the wrap, so a direct weighted sum is
                // enough.
                smoothed[0] = 0.98f * values[0] + 0.01999998f * accelOrientation[0];
            }

            // Pitch and roll repeat the azimuth wrap handling unchanged.
            if (values[1] < -0.5 * Math.PI && accelOrientation[1] > 0.0) {
                smoothed[1] = (float) (0.98f * (values[1] + 2.0 * Math.PI) + 0.01999998f * accelOrientation[1]);
                smoothed[1] -= (smoothed[1] > Math.PI) ? 2.0 * Math.PI : 0;
            } else if (accelOrientation[1] < -0.5 * Math.PI && values[1] > 0.0) {
                smoothed[1] = (float) (0.98f * values[1] + 0.01999998f * (accelOrientation[1] + 2.0 * Math.PI));
                smoothed[1] -= (smoothed[1] > Math.PI) ? 2.0 * Math.PI : 0;
            } else {
                smoothed[1] = 0.98f * values[1] + 0.01999998f * accelOrientation[1];
            }

            if (values[2] < -0.5 * Math.PI && accelOrientation[2] > 0.0) {
                smoothed[2] = (float) (0.98f * (values[2] + 2.0 * Math.PI) + 0.01999998f * accelOrientation[2]);
                smoothed[2] -= (smoothed[2] > Math.PI) ? 2.0 * Math.PI : 0;
            } else if (accelOrientation[2] < -0.5 * Math.PI && values[2] > 0.0) {
                smoothed[2] = (float) (0.98f * values[2] + 0.01999998f * (accelOrientation[2] + 2.0 * Math.PI));
                smoothed[2] -= (smoothed[2] > Math.PI) ? 2.0 * Math.PI : 0;
            } else {
                smoothed[2] = 0.98f * values[2] + 0.01999998f * accelOrientation[2];
            }
            // Rebuilding the matrix from the blended angles makes the next gyro step integrate
            // from the corrected orientation.
            rotationMatrix = eulerToMatrix(smoothed);
            // After this copy, the orientation array holds the same values as smoothed, so the
            // listener's second and third arguments are equal.
            System.arraycopy(smoothed, 0, values, 0, 3);
            // Called on the timer thread while the tracker's lock is held.
            if (updateListener != null)
                updateListener.onOrientationUpdated(accelOrientation, values, smoothed);
            }
        }
    }
}
