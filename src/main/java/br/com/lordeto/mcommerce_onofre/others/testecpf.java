/*
 * Console check that runs Utils.isCPF on one fixed string and prints OK or Erro.
 */
package br.com.lordeto.mcommerce_onofre.others;

public class testecpf {
public static void main(String[] args) {
	Utils u = new Utils();
	
	String CPF = "11144477735";
	
	if (u.isCPF(CPF))
		System.out.println("OK");
	else System.out.println("Erro");
}
}
