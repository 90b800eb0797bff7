package com.dalsalor.jplot;

import com.dalsalor.jplot.SintaxisMath.Evaluar;

public class MatFuncion {

	/**
	 * The default expression is always replaced by the constructor argument.
	 */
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
		String ExprNegativos;
			sintaxis=false;
		Transformado=evalExp.TransformaExpresion(Funcion);
			int ValorChequeo=evalExp.EvaluaSintaxis(Transformado);
			// Analizar runs only when EvaluaSintaxis returns 0; any other code leaves sintaxis
			// false.
			if (ValorChequeo==0){
				ExprNegativos=evalExp.ArreglaNegativos(Transformado);
				evalExp.Analizar(ExprNegativos);
				sintaxis=true;
			}
			return sintaxis;
	}
	public void EvaluaEn(char v, double value)
	{
		evalExp.ValorVariable(v, value);
	}
	public double Resultado(){
		double valor=evalExp.Calcular();
		return valor;
	}
	
}
