/*
 * Runs three five-round Robocode battles on an 800 by 600 field once before any test, pitting
 * Aversari against SittingDuck, Walls and Crazy in turn. Each battle's listener collects robot
 * snapshots and the top-ranked result. The tests then read those records rather than driving
 * robots, checking statistical shares of turns: index 0 of each snapshot array is taken as
 * Aversari and index 1 as its enemy.
 */
package froh.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

public class AversariTest {

    private static Battle duck;
    private static Battle walls;
    private static Battle crazy;

    // Aversari and its enemy in each turn after turn 30 while both live, and the winner
    private static class Battle extends BattleAdaptor {
        final List<IRobotSnapshot[]> turns = new ArrayList<>();
        BattleResults winner;

        @Override
        public void onTurnEnded(TurnEndedEvent e) {
            IRobotSnapshot[] r = e.getTurnSnapshot().getRobots();
            // Turns where either robot is already dead are dropped, so every stored pair describes
            // two live robots.
            if (e.getTurnSnapshot().getTurn() > 30 && r[0].getState() != RobotState.DEAD
                    && r[1].getState() != RobotState.DEAD)
                turns.add(r);
        }

        @Override
        public void onBattleCompleted(BattleCompletedEvent e) {
            // The sorted results put the highest ranked robot first, which need not be Aversari;
            // the tests assert its name.
            winner = e.getSortedResults()[0];
        }
    }

    @BeforeClass
    public static void fight() {
        RobocodeEngine engine = new RobocodeEngine(new File("target"));
        duck = fight(engine, "sample.SittingDuck");
        walls = fight(engine, "sample.Walls");
        crazy = fight(engine, "sample.Crazy");
        // The engine is closed only after all three battles, so one engine and robot repository
        // serve every run.
        engine.close();
    }

    private static Battle fight(RobocodeEngine engine, String enemy) {
        Battle battle = new Battle();
        engine.addBattleListener(battle);
        // Passing true makes runBattle wait until the battle is over, so the listener has its data
        // before it is removed.
        engine.runBattle(new BattleSpecification(5, new BattlefieldSpecification(800, 600),
                engine.getLocalRepository("froh.micro.Aversari*," + enemy)), true);
        engine.removeBattleListener(battle);
        return battle;
    }

    // absolute bearing from (x, y) to the robot
    private static double angle(IRobotSnapshot robot, double x, double y) {
        // Arguments are swapped against the usual atan2 so 0 points north and angles grow
        // clockwise, as Robocode headings do: from (300, 300) a robot at (400, 300) gives pi/2.
        return Math.atan2(robot.getX() - x, robot.getY() - y);
    }

    @Test
    public void winsEveryRoundPaintedGreen() {
        assertEquals("froh.micro.Aversari*", duck.winner.getTeamLeaderName());
        assertEquals(5, duck.winner.getFirsts());
        assertEquals(Color.GREEN.getRGB(), duck.turns.get(0)[0].getBodyColor());
    }

    @Test
    public void radarStaysOnEnemy() {
        int locked = 0;
        for (IRobotSnapshot[] r : duck.turns)
            if (Math.abs(Utils.normalRelativeAngle(angle(r[1], r[0].getX(), r[0].getY()) - r[0].getRadarHeading()))
                    < Math.PI / 4)
                locked++;
        assertTrue(locked > 0.9 * duck.turns.size());
    }

    @Test
    public void movesAcrossCentreFromEnemy() {
        int moving = 0;
        int away = 0;
        for (IRobotSnapshot[] r : duck.turns) {
            if (r[0].getVelocity() != 0)
                moving++;
            // Angles are taken around the field centre; Aversari at (400, 500) and the enemy at
            // (400, 100) give 0 and pi, a gap above 60 degrees.
            if (Math.abs(Utils.normalRelativeAngle(angle(r[0], 400, 300) - angle(r[1], 400, 300))) > Math.PI / 3)
                away++;
        }
        assertTrue(moving > duck.turns.size() / 2);
        assertTrue(away > 0.7 * duck.turns.size());
    }

    @Test
    public void gunBeatsWalls() {
        assertEquals("froh.micro.Aversari*", walls.winner.getTeamLeaderName());
        assertTrue(walls.winner.getFirsts() >= 3);
    }

    @Test
    public void gunLeadsEnemyDrivingBackward() {
        int lead = 0;
        for (IRobotSnapshot[] r : crazy.turns) {
            double a = angle(r[1], r[0].getX(), r[0].getY());
            // Velocity times the sine gives the enemy's sideways motion, kept only when it
            // reverses; its product with the gun's offset is positive when the gun points ahead of
            // that motion, so forward-moving turns add 0.
            lead += Math.signum(Math.min(0, r[1].getVelocity()) * Math.sin(r[1].getBodyHeading() - a)
                    * Utils.normalRelativeAngle(r[0].getGunHeading() - a));
        }
        assertTrue(lead > 0);
    }
}
