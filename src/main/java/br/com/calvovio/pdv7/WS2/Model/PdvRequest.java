/*
 * Gson-mapped request that identifies this terminal. It is built from a TipoPDV, whose numeric id
 * is sent as tipoPDV. The app version is copied from WebTerminal.VersaoAPP in the constructor.
 */
package br.com.calvovio.pdv7.WS2.Model;

import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WebTerminal;

import com.google.gson.annotations.SerializedName;

public class PdvRequest {
    @SerializedName("tipoPDV")
    public int tipoPDV;

    /**
     * Captured from WebTerminal.identificacao when the object is created, before the constructor
     * body runs.
     */
    @SerializedName("hardware")
    public String hardware = WebTerminal.identificacao;

    @SerializedName("versaoAPP")
    public String versaoAPP;

    public PdvRequest(TipoPDV tipoPDV) {
        this.tipoPDV = tipoPDV.getIdTipoPdv();
        this.versaoAPP = WebTerminal.VersaoAPP;
    }
}
