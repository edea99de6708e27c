package velnerel.lib;

public class MathExt {
	/**
	 * Moves fNow toward fTarget by fRate of the gap, but at least fMinStep, without passing it:
	 * approach(0, 100, .1f, 1) is 10, approach(99.5f, 100, .1f, 1) is 100.
	 */
	public static float approach(float fNow, float fTarget, float fRate, float fMinStep) {
		float d = (fTarget - fNow) * fRate;
		if (Math.abs(d) < fMinStep)
			d = Math.signum(fTarget - fNow) * fMinStep;
		if (Math.abs(d) >= Math.abs(fTarget - fNow))
			return fTarget;
		return fNow + d;
	}

	/** The smallest int not below f: 2.33 gives 3, 2 gives 2. */
	public static int intMost(float f) {
		return (int) Math.ceil(f);
	}
}
