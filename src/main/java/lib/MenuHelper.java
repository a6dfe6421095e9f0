/*
 * Three public boolean flags held together in one plain object with no behaviour.
 */
package lib;

public class MenuHelper {

    public boolean finalizar;
    public boolean confirmar;
    public boolean voltar;
}
