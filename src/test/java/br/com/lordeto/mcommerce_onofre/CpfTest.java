/*
 * Checks the CPF check-digit rule two ways: testecpf.main must print OK, and Utils.isCPF must
 * accept one number but reject it once either of its last two digits changes.
 */
package br.com.lordeto.mcommerce_onofre;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.others.testecpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** testecpf, and the CPF check digit rule it rests on (Form's own check: FormTest). */
public class CpfTest extends AppTest {

	@Test
	public void testecpfPrintsOk() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out is swapped for a buffer so the printed text can be read. The finally block
		// restores it even if main throws, so later tests print normally.
		System.setOut(new PrintStream(out, true));
		try {
			testecpf.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("OK", out.toString().trim());
	}

	@Test
	public void changedCheckDigitMakesCpfInvalid() {
		assertTrue(Utils.isCPF("52998224725"));
		// The first number changes the tenth digit and the second changes the eleventh.
		for (String cpf : new String[] {"52998224715", "52998224726"})
			assertFalse(cpf, Utils.isCPF(cpf));
	}
}
