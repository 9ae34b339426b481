package ee.landerex.hsp.pgmtools;

public class Evaluator implements Ev{
	
	public double evalFunction(double z, double Ap, double Fl, double Sh, double r) {
		// This local shadows the interface constant Ev.result.
		double result = 0;
		return result;
	}

}
