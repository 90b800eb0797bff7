/*
 * Covers MatFuncion's check-then-evaluate path, and through calcula the lower-level Evaluar steps
 * in order: transform, syntax check, fix negatives, analyze, set x, calculate. All results are
 * compared exactly except the fractional one.
 */
package com.dalsalor.jplot;

import static org.junit.Assert.*;

import com.dalsalor.jplot.SintaxisMath.Evaluar;
import org.junit.Test;

public class MatFuncionTest {

	@Test
	public void evaluaLaFuncionEnX() {
		MatFuncion f = new MatFuncion("3x+1");
		assertTrue(f.CheckSintaxis());
		f.EvaluaEn('x', 2);
		// 3*2+1 is 7; at x -0.5, 3*(-0.5)+1 gives -0.5, which is checked with a small tolerance.
		assertEquals(7.0, f.Resultado(), 0);
		f.EvaluaEn('x', -0.5);
		assertEquals(-0.5, f.Resultado(), 1e-12);
	}

	private static double calcula(String expresion, double x) {
		Evaluar e = new Evaluar();
		String t = e.TransformaExpresion(expresion);
		// The syntax check runs on the transformed text; using the expression as the assertion
		// message shows which input failed.
		assertEquals(expresion, SintaxisMath.CORRECTA, e.EvaluaSintaxis(t));
		e.Analizar(e.ArreglaNegativos(t));
		e.ValorVariable('x', x);
		return e.Calcular();
	}

	@Test
	public void prioridadYParentesis() {
		assertEquals(7, calcula("1+2*3", 0), 0);
		assertEquals(9, calcula("(1+2)*3", 0), 0);
		// 8/2/2 = 2 and 10-3-3 = 4 prove left-to-right association; grouping from the right would
		// give 8 and 10.
		assertEquals(2, calcula("8/2/2", 0), 0);
		assertEquals(4, calcula("10-3-3", 0), 0);
		assertEquals(1.25, calcula("2.5/2", 0), 0);
	}

	@Test
	public void productoImplicito() {
		assertEquals(10, calcula("2(x+3)", 2), 0);
		assertEquals(12, calcula("(x+1)(x+2)", 2), 0);
		// Terms separated by a space multiply: 2*2 = 4.
		assertEquals(4, calcula("x x", 2), 0);
		// At x 6 the result 3 means (1/2)*6, not 1/(2*6), so an implicit product binds like an
		// ordinary * from left to right.
		assertEquals(3, calcula("1/2x", 6), 0);
	}

	@Test
	public void menosUnario() {
		assertEquals(-5, calcula("-x+1", 6), 0);
		// A minus right after an operator is unary.
		assertEquals(-6, calcula("2*-3", 0), 0);
		assertEquals(1, calcula("-(x-3)", 2), 0);
		assertEquals(-4, calcula("-x*2", 2), 0);
		// A double minus cancels out.
		assertEquals(2, calcula("--2", 0), 0);
	}

	@Test
	public void erroresDeSintaxis() {
		Evaluar e = new Evaluar();
		assertEquals(SintaxisMath.FALTA_OPERANDO, e.EvaluaSintaxis("3*x+"));
		assertEquals(SintaxisMath.FALTA_OPERANDO, e.EvaluaSintaxis("*2"));
		assertEquals(SintaxisMath.FALTA_OPERANDO, e.EvaluaSintaxis("()"));
		assertEquals(SintaxisMath.FALTA_OPERANDO, e.EvaluaSintaxis(""));
		assertEquals(SintaxisMath.PARENTESIS, e.EvaluaSintaxis("(2+x"));
		assertEquals(SintaxisMath.PARENTESIS, e.EvaluaSintaxis("2+x)"));
		assertEquals(SintaxisMath.NUMERO_INVALIDO, e.EvaluaSintaxis("1.2.3"));
		assertEquals(SintaxisMath.CARACTER_INVALIDO, e.EvaluaSintaxis("2^x"));
		assertFalse(new MatFuncion("3x+*1").CheckSintaxis());
	}
}
