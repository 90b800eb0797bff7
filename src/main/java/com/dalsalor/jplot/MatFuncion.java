/*
 * Wraps one expression string and hands its checking and evaluation to a single Evaluar.
 * CheckSintaxis alone passes the expression to evalExp, so EvaluaEn and Resultado act on whatever
 * it last analyzed.
 */
package com.dalsalor.jplot;

import com.dalsalor.jplot.SintaxisMath.Evaluar;

public class MatFuncion {

	private String Funcion="3x+1",Transformado;
	private Evaluar evalExp;
	private boolean sintaxis;
	public MatFuncion(String Funcion)
	{
		this.Funcion=Funcion;
		evalExp=new Evaluar();
		sintaxis=false;
		}
	public boolean CheckSintaxis(){
			sintaxis=false;
		Transformado=evalExp.TransformaExpresion(Funcion);
			// Analizar runs only when EvaluaSintaxis returns CORRECTA; any other code leaves sintaxis
			// false.
			if (evalExp.EvaluaSintaxis(Transformado)==SintaxisMath.CORRECTA){
				// The syntax check uses the transformed text, while Analizar receives that text
				// only after ArreglaNegativos.
				evalExp.Analizar(evalExp.ArreglaNegativos(Transformado));
				sintaxis=true;
			}
			return sintaxis;
	}
	public void EvaluaEn(char v, double value)
	{
		evalExp.ValorVariable(v, value);
	}
	public double Resultado(){
		return evalExp.Calcular();
	}
	
}
