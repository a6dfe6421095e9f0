package br.com.calvovio.pdv7;

/**
 * Check digits of the Brazilian CPF (11 digits) and CNPJ (14 digits).
 */
public class CNP {

    public static boolean isValidCPF(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}"))
            return false;
        return digito(cpf, 9, 11) == cpf.charAt(9) - '0' && digito(cpf, 10, 12) == cpf.charAt(10) - '0';
    }

    public static boolean isValidCNPJ(String cnpj) {
        if (cnpj == null || !cnpj.matches("\\d{14}") || cnpj.matches("(\\d)\\1{13}"))
            return false;
        return digito(cnpj, 12, 10) == cnpj.charAt(12) - '0' && digito(cnpj, 13, 10) == cnpj.charAt(13) - '0';
    }

    // Mod 11 digit of the first `length` digits; weights grow 2, 3, ... from the right and go back
    // to 2 when they reach maxWeight (CPF: never, CNPJ: after 9).
    private static int digito(String numero, int length, int maxWeight) {
        int soma = 0;
        for (int i = 0; i < length; i++) {
            int peso = 2 + (length - 1 - i) % (maxWeight - 2);
            soma += (numero.charAt(i) - '0') * peso;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }
}
