/*
 * Enumerates the selectable languages, each with a display name, a code and a Locale that
 * LocaleUtils parses from that code. The enum implements CharSequence by delegating to the name,
 * so a constant can be passed wherever text is expected and it shows as its name. xx_XX has an
 * empty code, so its locale stays null.
 */
package br.com.calvovio.pdv7;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

public enum Idioma implements CharSequence {

    xx_XX("Padrão", ""),
    pt_BR("Português", "pt_BR"),
    en_US("English", "en_US"),
    es_ES("Español", "es_ES"),
    fr_FR("Frances", "fr_FR");

    private String nome;
    private String codigo;
    private Locale locale;


    Idioma(String nome, String codigo) {
        this.nome = nome;
        this.codigo = codigo;

        if (codigo.length() > 0)
            this.locale = LocaleUtils.toLocale(codigo);
    }

    public String getNome() {
        return nome;
    }

    /**
     * These setters change the single shared enum constant for the whole process.
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public int length() {
        return getNome().length();
    }

    @Override
    public char charAt(int index) {
        return getNome().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return getNome().subSequence(start, end);
    }

    @Override
    public String toString() {
        return getNome();
    }
}
