package com.dalsalor.jplot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SintaxisMath {

	/** Codes of EvaluaSintaxis; 0 is a valid expression. */
	public static final int CORRECTA = 0, CARACTER_INVALIDO = 1, PARENTESIS = 2, FALTA_OPERANDO = 3,
			NUMERO_INVALIDO = 4;

	/**
	 * Evaluates expressions of decimal numbers, one-letter variables, + - * / and parentheses.
	 * "3x" is 3*x; a minus with no left operand is a negation. Parse once (Analizar), then
	 * bind variables (ValorVariable) and Calcular as often as needed.
	 */
	public static class Evaluar {
		/** Unary minus as written by ArreglaNegativos. */
		private static final char NEGATIVO = '~';
		private List<Object> postfija = new ArrayList<Object>();
		private Map<Character, Double> variables = new HashMap<Character, Double>();

		/** Drops blanks and writes the implicit products: 3x, 2(x+1), (x+1)(x-1), xy, x2. */
		public String TransformaExpresion(String Expresion) {
			StringBuilder sb = new StringBuilder();
			char previo = 0;
			for (char c : Expresion.toCharArray()) {
				if (Character.isWhitespace(c))
					continue;
				boolean finOperando = esNumero(previo) || Character.isLetter(previo) || previo == ')';
				if ((finOperando && (Character.isLetter(c) || c == '('))
						|| ((Character.isLetter(previo) || previo == ')') && esNumero(c)))
					sb.append('*');
				sb.append(c);
				previo = c;
			}
			return sb.toString();
		}

		/** 0 when the expression is valid, else one of the codes above. */
		public int EvaluaSintaxis(String Expresion) {
			boolean esperaOperando = true;
			int nivel = 0;
			for (int i = 0; i < Expresion.length(); i++) {
				char c = Expresion.charAt(i);
				if (esNumero(c) || Character.isLetter(c)) {
					if (!esperaOperando)
						return FALTA_OPERANDO;
					if (esNumero(c)) {
						int fin = finNumero(Expresion, i);
						String numero = Expresion.substring(i, fin);
						if (numero.equals(".") || numero.indexOf('.') != numero.lastIndexOf('.'))
							return NUMERO_INVALIDO;
						i = fin - 1;
					}
					esperaOperando = false;
				} else if (c == '(') {
					if (!esperaOperando)
						return FALTA_OPERANDO;
					nivel++;
				} else if (c == ')') {
					if (esperaOperando)
						return FALTA_OPERANDO;
					if (--nivel < 0)
						return PARENTESIS;
				} else if (c == '+' || c == '*' || c == '/' || c == '-') {
					if (esperaOperando && c != '-')
						return FALTA_OPERANDO;
					esperaOperando = true;
				} else
					return CARACTER_INVALIDO;
			}
			if (esperaOperando)
				return FALTA_OPERANDO;
			return nivel == 0 ? CORRECTA : PARENTESIS;
		}

		/** Writes each minus with no left operand (at the start, after '(' or an operator) as NEGATIVO. */
		public String ArreglaNegativos(String Expresion) {
			char[] cs = Expresion.toCharArray();
			for (int i = 0; i < cs.length; i++)
				if (cs[i] == '-' && (i == 0 || "(+-*/~".indexOf(cs[i - 1]) >= 0))
					cs[i] = NEGATIVO;
			return new String(cs);
		}

		/** Parses a valid, fixed expression into postfix order (shunting-yard). */
		public void Analizar(String Expresion) {
			postfija = new ArrayList<Object>();
			Deque<Character> operadores = new ArrayDeque<Character>();
			for (int i = 0; i < Expresion.length(); i++) {
				char c = Expresion.charAt(i);
				if (esNumero(c)) {
					int fin = finNumero(Expresion, i);
					postfija.add(Double.valueOf(Expresion.substring(i, fin)));
					i = fin - 1;
				} else if (Character.isLetter(c))
					postfija.add(Character.valueOf(c));
				else if (c == '(' || c == NEGATIVO)
					operadores.push(c);
				else if (c == ')') {
					while (operadores.peek() != '(')
						postfija.add(String.valueOf(operadores.pop()));
					operadores.pop();
				} else {
					while (!operadores.isEmpty() && operadores.peek() != '('
							&& prioridad(operadores.peek()) >= prioridad(c))
						postfija.add(String.valueOf(operadores.pop()));
					operadores.push(c);
				}
			}
			while (!operadores.isEmpty())
				postfija.add(String.valueOf(operadores.pop()));
		}

		public void ValorVariable(char Variable, double Valor) {
			variables.put(Variable, Valor);
		}

		/** Value of the parsed expression; NaN when a variable has no value or nothing is parsed. */
		public double Calcular() {
			Deque<Double> pila = new ArrayDeque<Double>();
			for (Object elemento : postfija) {
				if (elemento instanceof Double)
					pila.push((Double) elemento);
				else if (elemento instanceof Character) {
					Double valor = variables.get(elemento);
					pila.push(valor == null ? Double.NaN : valor);
				} else {
					char op = ((String) elemento).charAt(0);
					double b = pila.pop();
					if (op == NEGATIVO)
						pila.push(-b);
					else {
						double a = pila.pop();
						pila.push(op == '+' ? a + b : op == '-' ? a - b : op == '*' ? a * b : a / b);
					}
				}
			}
			return pila.isEmpty() ? Double.NaN : pila.pop();
		}

		private static boolean esNumero(char c) {
			return (c >= '0' && c <= '9') || c == '.';
		}

		private static int finNumero(String Expresion, int inicio) {
			int fin = inicio;
			while (fin < Expresion.length() && esNumero(Expresion.charAt(fin)))
				fin++;
			return fin;
		}

		private static int prioridad(char op) {
			return op == NEGATIVO ? 3 : (op == '*' || op == '/') ? 2 : 1;
		}
	}
}
