package com.dalsalor.jplot;

/** The library's example: evaluates 3x+1 at x=2, then checks an expression with a syntax error. */
public class EjemploMatFuncion {
	public static void main(String[] args) {
		MatFuncion f = new MatFuncion("3x+1");
		if (f.CheckSintaxis()) {
			f.EvaluaEn('x', 2);
			System.out.println(f.Resultado());
		}
		System.out.println("3x+*1 sintaxis correcta: " + new MatFuncion("3x+*1").CheckSintaxis());
	}
}
