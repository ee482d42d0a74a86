/*
 * A Robocode robot that keeps its radar locked on one enemy, aims with linear prediction, and
 * drives towards points on an ellipse inset from the walls on the far side of the field centre
 * from the enemy. onScannedRobot stores the enemy's position, velocity and distance in fields.
 * Each loop pass reads those fields in gunRoutine and move, and then execute commits the queued
 * turns, moves and shots together.
 */
package froh.micro;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Aversari extends AdvancedRobot {

    /**
     * Inset of the ellipse's semi-axes from the field edges, so target points stay 44 pixels clear
     * of the walls.
     */
    private final double MARGIN = 44;

    private double width;
    private double height;
    private double rand;
    private double bearing;
    private double distance;
    private double heading;
    private double speed;
    private double pX;
    private double pY;
    private double vX;
    private double vY;
    private int direction;

    @Override
    public void run() {

        width = getBattleFieldWidth();
        height = getBattleFieldHeight();
        direction = 1;

        setAllColors(Color.GREEN);
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        setAdjustRadarForRobotTurn(true);

        while (true) {

            // rand starts at 0, so the first refresh comes at a multiple of 30 ticks; after that
            // the period is 30 to 49 ticks.
            if (getTime() % (30 + (int) (rand * 20)) == 0)
                rand = Math.random();

            // Spins the radar when no turn is pending, as at the start or after the lock slips.
            if (getRadarTurnRemainingRadians() == 0.0)
                setTurnRadarRightRadians(Double.POSITIVE_INFINITY);

            gunRoutine();
            move();

            execute();
        }
    }

    @Override
    public void onScannedRobot(ScannedRobotEvent e) {

        bearing = e.getBearingRadians();
        distance = e.getDistance();
        heading = e.getHeadingRadians();

        // smoothed enemy speed
        speed = (speed + e.getVelocity()) / 2;

        // Absolute bearing is the robot heading plus the relative bearing; x uses sin and y uses
        // cos because Robocode headings run clockwise from north.
        pX = distance * Math.sin(bearing + getHeadingRadians()) + getX();
        pY = distance * Math.cos(bearing + getHeadingRadians()) + getY();

        vX = speed * Math.sin(heading);
        vY = speed * Math.cos(heading);

        // radar lock: overshoot twice the remaining angle
        setTurnRadarRightRadians(
                2.0 * Utils.normalRelativeAngle(bearing + getHeadingRadians() - getRadarHeadingRadians()));
    }

    private void move() {

        // aim for a point on an ellipse around the field centre, roughly opposite the enemy
        double targetPosition = Math.atan2(pX - width / 2, pY - height / 2) + Math.PI + (2 * rand - 1) * 2;
        // (2 * rand - 1) * 2 shifts the target up to 2 radians either side of the point opposite
        // the enemy.
        double targX = (width / 2 - MARGIN) * Math.sin(targetPosition) + width / 2;
        double targY = (height / 2 - MARGIN) * Math.cos(targetPosition) + height / 2;
        double newHeading = Math.atan2(targX - getX(), targY - getY());
        double hBearing = Utils.normalRelativeAngle(newHeading - getHeadingRadians());
        double tBearing = Utils.normalRelativeAngle(newHeading + Math.PI - getHeadingRadians());

        // drive forwards or backwards, whichever needs the smaller turn
        if (Math.abs(hBearing) < Math.abs(tBearing)) {
            setTurnRightRadians(hBearing);
            direction = 1;
        } else {
            setTurnRightRadians(tBearing);
            direction = -1;
        }

        // getTurnRemaining is in degrees, so the robot only advances once the body is within 60
        // degrees of its course.
        if (Math.abs(getTurnRemaining()) < 60)
            setAhead(direction * Math.sqrt(Math.pow(targX - getX(), 2) + Math.pow(targY - getY(), 2)));
    }

    private void gunRoutine() {

        // At 200 pixels, power is 2 and bullet speed is 20 - 6 = 14. The cap of 3 applies below
        // about 133 pixels.
        double bulletPower = Math.min(3, 400.0 / distance);

        if (Math.abs(speed) > 1) {

            // linear prediction, averaging the flight time to the current and the predicted position
            double delay = distance / (20 - 3 * bulletPower);
            double rDelay = (Math
                    .sqrt(Math.pow(pX + vX * delay - getX(), 2) + Math.pow(pY + vY * delay - getY(), 2))
                    / (20 - 3 * bulletPower) + delay) / 2;

            setTurnGunRightRadians(Utils.normalRelativeAngle(
                    Math.atan2(pX + vX * rDelay - getX(), pY + vY * rDelay - getY()) - getGunHeadingRadians()));

        } else
            setTurnGunRightRadians(
                    Utils.normalRelativeAngle(bearing + getHeadingRadians() - getGunHeadingRadians()));


        // Fires only when the gun is cool and within 5 degrees of its aim.
        if ((getGunHeat() == 0) && (Math.abs(getGunTurnRemaining()) < 5))
            fire(bulletPower);
    }
}
