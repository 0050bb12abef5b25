/*
 * Estimates the freefall seconds between exit and deployment from a terminal speed per profile,
 * working in feet. It models constant gravitational acceleration up to terminal speed and constant
 * speed after that.
 */
package app.csvimport;

import app.logbook.DistanceUnit;
import app.logbook.FreefallProfile;

public abstract class FreefallCalculator {

	public static int estimateFallTime(FreefallProfile profile, int exitAltitude, int deployAltitude, DistanceUnit distanceUnit) {
		if(deployAltitude >= exitAltitude) {
			return 0;
		}

		float terminalSpeed = getTerminalSpeed(profile);
		float terminalSeconds = terminalSpeed / 32.174f;
		float terminalFallingDistance = 16.087f * terminalSeconds * terminalSeconds;
		float altitudeDifference = DistanceUnit.convert(exitAltitude - deployAltitude, distanceUnit, DistanceUnit.Feet);

		// The default 176 ft/s is reached after 176/32.174 ≈ 5.47 s over ≈ 481 ft. A 10000 ft drop
		// gives 5.47 + (10000 − 481)/176 ≈ 59.6, which rounds to 60.
		if(altitudeDifference > terminalFallingDistance) {
			float timeAfterTerminalVelocity = (altitudeDifference - terminalFallingDistance) / terminalSpeed;
			float secondsInAcceleration = terminalSeconds;
			return Math.round(secondsInAcceleration + timeAfterTerminalVelocity);
		}
		else {
			// Drops shorter than the acceleration distance use free fall alone: 400 ft gives
			// sqrt(800/32.174) ≈ 4.99, which rounds to 5.
			return Math.round((float)Math.sqrt(2 * altitudeDifference / 32.174f));
		}
	}

	private static float getTerminalSpeed(FreefallProfile profile) {
		switch(profile) {
			case Vertical:
				return 235;
			case Tracking:
				return 144;
			case Wingsuit:
				return 73;
			case Skysurfing:
				return 158;
			default:
				return 176;
		}
	}
}
