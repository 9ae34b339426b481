package ee.landerex.hsp.pgmtools;

public interface Ev {
	/**
	 * Interface fields are implicitly public static final, so this is one shared constant 0, not
	 * per-call state.
	 */
	public double result = 0;
	
	/**
	 * Parameter order is r, z, Ap, Fl, Sh.
	 */
	public double evalFunction(double r, double z, double Ap,double Fl,double Sh);

}
