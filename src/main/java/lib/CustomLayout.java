/*
 * Builds and styles Android views from an XML theme document that is parsed once and held in
 * static state. loadXML parses the text into a shared Document and resets the id counter, bitmap
 * cache and pending-image count; the static readers loadSYSTEM_UI_FLAG, getMenuNode and
 * loadImageList then read from that document. An instance wraps one root ViewGroup: Configure
 * selects a screen element by tag name, and addControl finds a named child of it and hands that
 * child's sub-elements to makeControl. makeControl walks those sub-elements and applies each
 * through setControlAttribute, returning a log string of the results. Image attributes are loaded
 * through Picasso into Targets that stay in the static mTargets map until their callback runs.
 * loadXML must succeed before Configure, loadSYSTEM_UI_FLAG or loadImageList, which use the
 * document without a null check.
 */
package lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.daldelix.lib.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class CustomLayout {
    /**
     * Current UI language: elements with a "lang" attribute are used by makeControl and
     * getValueString only when it equals this value.
     */
    public static String Language = "pt_BR";
    /**
     * Language passed to the last successful loadXML; when non-null, loadImageList loads only the
     * image sets for that language.
     */
    public static String idioma;
    /**
     * Parsed theme shared by every instance; a failed loadXML leaves the previous document in
     * place.
     */
    private static Document xml;
    /**
     * Next id given to generated views or to views still at NO_ID; loadXML resets it to 1, and
     * each assignment post-increments it.
     */
    private static int idCount;
    /**
     * "idioma" attribute of the imagelist element, set to null at the start of every loadImageList
     * call.
     */
    private static String idiomaPadrao;
    /**
     * Values of the "idioma" attribute of each "idioma" element, rebuilt by loadImageList only
     * when at least one such element exists; idiomasXML() throws NullPointerException while this
     * is still null.
     */
    private static List<String> idiomasXML;

    /**
     * Root container: styled when addControl gets neither a view nor a parent, and the default
     * parent for views added here.
     */
    private ViewGroup main;
    /**
     * Child nodes of the selected screen after Configure finds exactly one matching element;
     * otherwise the raw list of matches, and null before Configure.
     */
    private NodeList tela;
    /**
     * Screen tag name, kept only for log messages.
     */
    private String telaName;

    public static String idiomaPadrao(){
        return idiomaPadrao;
    }

    public static List<String> idiomasXML(){
        return Collections.unmodifiableList(idiomasXML);
    }

    /**
     * Finds the last element named tagName and returns the flags of its first "mostrarMenus"
     * child. Returns null when no document is loaded, no element matches, or there is no such
     * child.
     */
    public static MenuHelper getMenuNode(String tagName){
        if (CustomLayout.xml == null)
            return null;

        NodeList node=CustomLayout.xml.getElementsByTagName(tagName);
        Node attrMenu=null;

        for (int i=0;i<node.getLength();i++){
            if (node.item(i).getNodeName().equals(tagName))
                attrMenu=node.item(i);
        }

        if (attrMenu==null)
            return null;

        for (int j=0;j<attrMenu.getChildNodes().getLength();j++){
            Node menu=attrMenu.getChildNodes().item(j);
            MenuHelper mHelper = null;

            if (menu.getNodeName().equals("mostrarMenus")){

                Node voltar = menu.getAttributes().getNamedItem("voltar");
                Node confirmar = menu.getAttributes().getNamedItem("confirmar");
                Node finalizar = menu.getAttributes().getNamedItem("finalizar");

                mHelper=new MenuHelper();
                // A missing attribute gives false; Boolean.valueOf is true only for "true" in any
                // letter case, so "yes" or "1" also give false.
                mHelper.voltar=voltar==null?false:Boolean.valueOf(voltar.getNodeValue()).booleanValue();
                mHelper.confirmar=confirmar==null?false:Boolean.valueOf(confirmar.getNodeValue()).booleanValue();
                mHelper.finalizar=finalizar==null?false:Boolean.valueOf(finalizar.getNodeValue()).booleanValue();

                return mHelper;
            }
        }
        return null;
    }

    /**
     * Returns "OK" on success, or the exception message, which may be null, on failure. The
     * counter reset happens before parsing, so it also takes effect when parsing fails.
     */
    public static String loadXML(String xmlC, String Language){
        CustomLayout.idCount = 1;

        try {
            CustomLayout.xml = xmlUtil.XMLFromString(xmlC,false);

            // Cache, pending count and language are replaced only after the document parses, so a
            // failed load leaves them untouched.
            CustomLayout.bitmapCache = new Hashtable<String, Bitmap>();
            totalImageRequest = 0;
            CustomLayout.idioma = Language;

            return "OK";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Reads the text of the single SYSTEM_UI_FLAG element as an int; zero or several such elements
     * give 0.
     */
    public static int loadSYSTEM_UI_FLAG() {
        NodeList main = CustomLayout.xml.getElementsByTagName("SYSTEM_UI_FLAG");

        if (main.getLength() == 1) {
            Node item = main.item(0);
            return Util.getInt(item.getTextContent());
        }
        else
            return 0;
    }

    /**
     * Loads the theme images of the single "imagelist" element once per base path, blocking on
     * each pass. Pass -1 uses the imagelist's own base and default language, and each later pass
     * uses one "idioma" element. Every pass sends the same imagelist children with a different
     * base path.
     */
    public static void loadImageList(Context context, String caminho, boolean cache) {
        Node base=null;
        String idioma="";
        int imageListTotal=0;

        // Collects the declared languages, and their count sets how many per-language passes
        // follow the default pass.
        NodeList main = CustomLayout.xml.getElementsByTagName("idioma");
        if (main != null) {
            if (main.getLength() > 0) {
                imageListTotal=main.getLength();
                idiomasXML = new ArrayList<String>();
                for (int i=0; i < main.getLength(); i++)
                    idiomasXML.add(main.item(i).getAttributes().getNamedItem("idioma").getTextContent());
            }
        }

        // Cleared so the default language only comes from the current document.
        idiomaPadrao =null;

        NodeList main2 = CustomLayout.xml.getElementsByTagName("imagelist");
        if (main2.getLength() == 1) {
            Node nodeImageList = main2.item(0);
            NodeList list=nodeImageList.getChildNodes();

            String caminhoAux=caminho;

            // j = -1 is the default pass; j from 0 to imageListTotal-1 indexes the "idioma"
            // elements in document order.
            for (int j=-1;j<imageListTotal;j++){

                if (j<0){
                    // list.item(0).getParentNode() is the imagelist element itself, so it needs at
                    // least one child node.
                    base = list.item(0).getParentNode().getAttributes().getNamedItem("base");
                    Node idiomaNode = list.item(0).getParentNode().getAttributes().getNamedItem("idioma");

                    if (idiomaNode != null){
                        idiomaPadrao = idiomaNode.getTextContent();
                    }
                    // With a chosen language the default pass loads nothing; only that language's
                    // set is loaded.
                    if (CustomLayout.idioma!=null)
                        continue;

                    if (base != null) {
                        caminhoAux = base.getTextContent();

                        if (!caminhoAux.startsWith("http://")) {
                            caminhoAux =  caminho+caminhoAux;
                        }
                    }
                }
                else{
                    base = main.item(j).getAttributes().getNamedItem("base");
                    Node nome = main.item(j).getAttributes().getNamedItem("nome");
                    Node idioma2 = main.item(j).getAttributes().getNamedItem("idioma");

                    // With a chosen language, a set tagged with another language is skipped. An
                    // untagged set is still loaded. Without a chosen language, a named set in the
                    // default language is skipped because the default pass already loaded it.
                    // caminhoAux is reset before skipping.
                    if (CustomLayout.idioma!=null){
                        if (idioma2!=null && !CustomLayout.idioma.equals(idioma2.getTextContent())){
                            caminhoAux=caminho;
                            continue;
                        }
                    }
                    else if (nome!=null && idiomaPadrao.equals(idioma2.getTextContent())){
                        caminhoAux=caminho;
                        continue;
                    }

                    Node idiomaItem = main.item(j).getAttributes().getNamedItem("idioma");

                    if (idiomaItem!=null)
                        idioma = idiomaItem.getTextContent();

                    if (base != null) {
                        caminhoAux = base.getTextContent();

                        if (!caminhoAux.startsWith("http://") )
                            caminhoAux =  caminho+caminhoAux;
                    }
                    else{
                        // A set without its own base falls back to the imagelist base, made
                        // relative to caminho in the same way.
                        caminhoAux = list.item(0).getParentNode().getAttributes().getNamedItem("base").getTextContent();
                        if (!caminhoAux.startsWith("http://") )
                            caminhoAux =  caminho+caminhoAux;

                        if (idioma.equals(idiomaPadrao))
                            idioma="";
                    }
                }

                try {
                    // get() blocks until the task ends, so the passes run one after another. A
                    // failed pass is printed and the loop goes on with the next.
                    new CarregarImagensTemaAsync(list, caminhoAux, null).execute(Boolean.valueOf(false)).get();
                }
                catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pending image count: zeroed by loadXML, decremented once by each SetImage call, and reported
     * by getImageLoading.
     */
    private static int totalImageRequest;

    public static int getImageLoading(){
        return totalImageRequest;
    }

    /**
     * With salvar false the bitmap is recycled and counted as done, without being cached.
     */
    public static void SetImage(String caminhoCompleto, Bitmap bitmap, boolean salvar) {
        if (salvar)
            SetImage(caminhoCompleto,bitmap);
        else {
            totalImageRequest--;
            bitmap.recycle();
        }
    }

    public static void SetImage(String caminhoCompleto, Bitmap bitmap) {
        // The count drops even when no cache exists, so every finished request is counted once.
        totalImageRequest--;

        if (CustomLayout.bitmapCache != null) {
            if (bitmap == null) {
                // A null bitmap records the path as one failed line instead of caching it.
                CustomLayout.ImageErroList += caminhoCompleto + "\n";
            }
            else {
                CustomLayout.bitmapCache.put(caminhoCompleto, bitmap);
            }
        }
    }

    /**
     * Newline-separated paths of images that came back null; loadXML does not clear it.
     */
    public static String ImageErroList = "";

    /**
     * Looks the bitmap up by the same full path used in SetImage; returns null when no cache
     * exists or the path is missing.
     */
    public static Bitmap GetImage(String caminhoCompleto) {
        if (CustomLayout.bitmapCache != null) {
            Bitmap bitmap = CustomLayout.bitmapCache.get(caminhoCompleto);
            if (bitmap == null)
                Log.d(Util.APP, "GetImage() " +caminhoCompleto + " => null");
            else
                Log.i(Util.APP, "GetImage() " +caminhoCompleto + " => " + bitmap.getWidth() + "x" + bitmap.getHeight());
            return bitmap;
        }
        Log.d(Util.APP, "GetImage() " + caminhoCompleto + " => null");
        return null;
    }

    /**
     * A null or blank name loads the bundled "no image" drawable; otherwise the name goes to
     * Picasso as a path or URI.
     */
    public static void setImage(Context context, String nome, Target target) {
        if (nome == null || TextUtils.isEmpty(nome.trim()))
            Picasso.with(context).load(R.drawable.sem_imagem).placeholder(R.drawable.loading_spinner).into(target);
        else
            Picasso.with(context).load(nome).error(R.drawable.sem_imagem).placeholder(R.drawable.loading).into(target);
    }

    /**
     * Built once at class load from the external storage path plus Util.Path.
     */
    private static final String cRoot = Environment.getExternalStorageDirectory().getPath() + Util.Path;

    /**
     * Both branches for a missing file still ask Picasso for that file, so its failure shows the
     * error drawable: either the bundled one, or the alternative file under cRoot.
     */
    public static void setImage(Context context, File arquivo, ImageView view, String nomeAlternativo) {
        if (arquivo.exists()) {
            Picasso.with(context).load(arquivo).error(R.drawable.sem_imagem).placeholder(R.drawable.loading).into(view);
        } else {
            if (nomeAlternativo == null) {
                Picasso.with(context).load(arquivo).error(R.drawable.sem_imagem).placeholder(R.drawable.loading).into(view);
            } else {
                File arquivoAlternativo = new File(cRoot, nomeAlternativo);
                // This constructor decodes the alternative file from disk now, on the calling
                // thread.
                BitmapDrawable myWallpaper = new BitmapDrawable(context.getResources(),arquivoAlternativo.getAbsolutePath());
                Picasso.with(context).load(arquivo).error(myWallpaper).placeholder(R.drawable.loading).into(view);
            }
        }
    }

    /**
     * Loads a file under the external storage path into the view through a custom Target, so
     * placeholder and error drawables become bitmaps. With an alternative name, that file is the
     * error image.
     */
    public static void setImage(Context context, String nome, String nomeAlternativo, ImageView view) {
        String root = Environment.getExternalStorageDirectory().getPath() + Util.Path;

        File arquivo = new File(root, nome);

        // Picasso holds Targets only weakly, so this one is also kept in mTargets until one of its
        // callbacks removes it.
        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Turning the drawable into a bitmap lets setImageBitmap show placeholders that
                // are not bitmap drawables.
                if (placeHolderDrawable!=null)
                    view.setImageBitmap(drawableToBitmap(placeHolderDrawable));
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                view.setImageBitmap(bitmap);
                mTargets.remove(view.getId());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (errorDrawable!=null)
                    view.setImageBitmap(drawableToBitmap(errorDrawable));
                mTargets.remove(view.getId());
            }
        };

        // Keyed by view id: a second load for a view with the same id replaces this entry.
        mTargets.put(view.getId(), new LoadHelper(view, target));

        if (nomeAlternativo != null) {
            File arquivoAlternativo = new File(root, nomeAlternativo);

            Picasso.with(context).load(arquivo).placeholder(R.drawable.loading)
                    .error(new BitmapDrawable(context.getResources(),arquivoAlternativo.getAbsolutePath()))
                    .into(target);
        } else {
            Picasso.with(context).load(arquivo).placeholder(R.drawable.loading).into(target);
        }
    }

    /**
     * Strong references to Targets still waiting on Picasso, keyed by the view id; each Target
     * removes its own entry when it finishes.
     */
    private static final SparseArray<LoadHelper> mTargets = new SparseArray<LoadHelper>();

    /**
     * Pairs a view with its pending Target so the Target stays reachable while Picasso runs.
     */
    static class LoadHelper{
        View v;
        Target target;

        public LoadHelper(View v, Target target) {
            this.v=v;
            this.target=target;
        }
    }

    /**
     * Sets a file under the external storage path as the layout's background once it loads; a
     * failed load is only logged.
     */
    public static void setImage(Context context, String nome, final ViewGroup layout) {
        String root = Environment.getExternalStorageDirectory().getPath() + Util.Path;

        final File imagem = new File(root, nome);

        Target target=new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {   }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // setBackground exists from API 16; older devices use the deprecated
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }
                else
                    layout.setBackgroundDrawable(new BitmapDrawable(bitmap));

                mTargets.remove(layout.getId());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d(Util.APP, "setImage(ViewGroup) Bitmap falhou: " + imagem);
                mTargets.remove(layout.getId());
            }
        };
        mTargets.put(layout.getId(), new LoadHelper(layout, target));

        Picasso.with(context).load(imagem).into(target);
    }

    /**
     * Plain Picasso load straight into the view, with no error drawable and no mTargets entry.
     */
    public static void setImagem(Context context, File arquivo, ImageView view) {
        Picasso.with(context).load(arquivo).placeholder(R.drawable.loading).into(view);
    }

    /**
     * Like the ViewGroup variant, but the loading placeholder is also shown as the TextView
     * background until the image arrives.
     */
    static public void setImage(Context context, String nome, final TextView view) {
        File imagem = new File(cRoot, nome);

        Target target=new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                if (placeHolderDrawable!=null){
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        view.setBackground(placeHolderDrawable);
                    else
                        view.setBackgroundDrawable(placeHolderDrawable);
                }
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }
                else
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));

                mTargets.remove(view.getId());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.e(Util.APP, "setImage(TextView) Bitmap falhou: "+imagem);
                mTargets.remove(view.getId());
            }
        };

        mTargets.put(view.getId(), new LoadHelper(view, target));

        Picasso.with(context).load(imagem).placeholder(R.drawable.loading).into(target);
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is, not copied. Any other drawable is drawn
     * into a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a ColorDrawable that reports -1, are drawn
        // into a 1x1 bitmap.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Applies each element child of list to v and returns their concatenated results. With
     * Language "pt_BR", <text lang="en">Hi</text><text lang="pt_BR">Oi</text> applies only "Oi"
     * and returns " text:Oi OK". A null view or list returns "" and changes nothing.
     */
    public static String makeControl(Context context, View v, NodeList list, String loadString) {
        if (v==null || list==null)
            return "";

        String retorno="";

        for (int i=0;i<list.getLength();i++){
            Node node=list.item(i);
            String nodeName = node.getNodeName();
            // Whitespace text and comment nodes between elements are skipped.
            if (nodeName.equals("#text"))
                continue;
            if (nodeName.equals("#comment"))
                continue;

            // An element without a lang attribute applies in every language; one with lang applies
            // only when it matches Language.
            NamedNodeMap map = node.getAttributes();
            if (map.getLength()>0){
                Node lang = map.getNamedItem("lang");
                if (lang!=null){
                    if (!lang.getNodeValue().equals(Language))
                        continue;
                }
            }

            // getTextContent joins all descendant text, so markup nested inside, as in "html",
            // arrives as text.
            String value = node.getTextContent();

            retorno +=" "+nodeName+":"+value+" ";

            retorno += setControlAttribute(context, v, nodeName, value, loadString);
        }

        return retorno;
    }

    /**
     * Maps one attribute name and its text value onto the view. Returns "OK" when the name is
     * handled, even if the view type ignores it; a message for unsupported names or view types; or
     * the exception text.
     */
    @SuppressLint("DefaultLocale")
    public static String setControlAttribute(Context context, View view, String nodeName, String value, String loadString){
        try {
            // Button and EditText are TextView subclasses, so each branch makes the same TextView
            // call. A non-text view gets the unsupported message.
            if (nodeName.equals("html")){
                if (view instanceof EditText) {
                    Spanned sp= android.text.Html.fromHtml(value);
                    ((EditText) view).setText(sp);
                } else if (view instanceof Button) {
                    Spanned sp= android.text.Html.fromHtml(value);
                    ((Button) view).setText(sp);
                } else if (view instanceof TextView)
                    ((TextView) view).setText(android.text.Html.fromHtml(value));
                else
                    return "'html' no suportado para este tipo de objeto";
            }
            else if (nodeName.equals("text")){
                if (view instanceof Button) {
                    ((Button) view).setText(value);
                } else if (view instanceof EditText)
                    ((EditText) view).setText(value);
                else if (view instanceof TextView)
                    ((TextView) view).setText(value);
                else
                    return "'text' no suportado para este tipo de objeto";
            }
            else if (nodeName.equals("style")) {
                // The value is matched by substring without case, so "Bold Italic" gives
                // BOLD_ITALIC, and anything without either word gives NORMAL.
                int style=2;
                value=value.toLowerCase();

                if (value.contains("bold") && value.contains("italic"))
                    style=Typeface.BOLD_ITALIC;
                else if (value.contains("bold"))
                    style=Typeface.BOLD;
                else if (value.contains("italic"))
                    style=Typeface.ITALIC;
                else
                    style=Typeface.NORMAL;

                // Passing the current typeface keeps the font family and changes only the style.
                if (view instanceof Button) {
                    Typeface tipo=((Button) view).getTypeface();
                    ((Button) view).setTypeface(tipo, style);
                }
                else if (view instanceof EditText){
                    Typeface tipo=((EditText) view).getTypeface();
                    ((EditText) view).setTypeface(tipo, style);
                }
                else if (view instanceof TextView){
                    Typeface tipo=((TextView) view).getTypeface();
                    ((TextView) view).setTypeface(tipo, style);
                }
                else
                    return "'style' no suportado para este tipo de objeto";
            }
            else if (nodeName.equals("size")) {
                // setTextSize(float) takes scaled pixels; a value that is not a number throws, and
                // the catch returns its message.
                float size=Float.parseFloat(value);

                if (view instanceof Button)
                    ((Button) view).setTextSize(size);
                else if (view instanceof EditText)
                    ((EditText) view).setTextSize(size);
                else if (view instanceof TextView)
                    ((TextView) view).setTextSize(size);
                else
                    return "'size' no suportado para este tipo de objeto";
            }
            else if (nodeName.equals("color")) {
                int color= BitmapUtil.colorFrom(value);

                if (view instanceof Button)
                    ((Button) view).setTextColor(color);
                else if (view instanceof EditText)
                    ((EditText) view).setTextColor(color);
                else if (view instanceof TextView)
                    ((TextView) view).setTextColor(color);
                else
                    return "'color' no suportado para este tipo de objeto";
            }
            else if (nodeName.startsWith("margin")) {
                // The cast throws when the parent's layout params are not MarginLayoutParams, and
                // the catch returns its message. Values are pixels.
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                // "margin" sets all four sides; another margin-* name that matches nothing still
                // re-applies the params and returns "OK".
                if (nodeName.equals("margin")) {
                    int size = Integer.parseInt(value);
                    p.leftMargin=p.bottomMargin=p.rightMargin=p.topMargin= size;
                }
                else if (nodeName.equals("margin-top"))
                    p.topMargin= Integer.parseInt(value);
                else if (nodeName.equals("margin-right"))
                    p.rightMargin= Integer.parseInt(value);
                else if (nodeName.equals("margin-bottom"))
                    p.bottomMargin= Integer.parseInt(value);
                else if (nodeName.equals("margin-left"))
                    p.leftMargin= Integer.parseInt(value);

                view.setLayoutParams(p);
            }
            else if (nodeName.startsWith("padding")){
                // Four comma-separated parts go in setPadding order: "1,2,3,4" gives left 1, top
                // 2, right 3, bottom 4. One part, such as "8", sets all four sides. Two or three
                // parts change nothing.
                String array[] = value.split(",",4);
                if (array.length==4)
                    view.setPadding(Util.getInt(array[0]),Util.getInt(array[1]),Util.getInt(array[2]),Util.getInt(array[3]));
                else if (array.length==1)
                    view.setPadding(Util.getInt(array[0]),Util.getInt(array[0]),Util.getInt(array[0]),Util.getInt(array[0]));
            }
            else if (nodeName.startsWith("shadow")){
                // Four parts give radius, dx, dy and a colour read by BitmapUtil.colorFrom; other
                // part counts, or non-text views, are ignored.
                String array[] = value.split(",",4);

                if (array.length==4){
                    if (view instanceof TextView)
                        ((TextView) view).setShadowLayer(Util.getInt(array[0]),Util.getInt(array[1]),Util.getInt(array[2]),BitmapUtil.colorFrom(array[3]));
                }
            }
            else if (nodeName.equals("visible")){
                // Case-insensitive: "gone" and "visible" match their states, and any other value,
                // even an empty one, makes the view INVISIBLE.
                value = value.toLowerCase();
                if (value.equals("gone")) {
                    view.setVisibility(View.GONE);
                }
                else if (value.equals("visible")) {
                    view.setVisibility(View.VISIBLE);
                }
                else{
                    view.setVisibility(View.INVISIBLE);
                }
            }
            else if (nodeName.startsWith("align")){
                // The parts are combined as flags. "left|top" gives START | TOP. left and right map
                // to START and END, so they follow the layout direction.
                // With the split limit of 3, a third part that still holds '|' matches nothing.
                String array[] = value.toLowerCase().split("\\|",3);
                int gravity= 0;
                for (String string : array) {
                    if (string.equals("center"))
                        gravity|= Gravity.CENTER;
                    else if (string.equals("right"))
                        gravity|= Gravity.END;
                    else if (string.equals("left"))
                        gravity|= Gravity.START;
                    else if (string.equals("top"))
                        gravity|= Gravity.TOP;
                    else if (string.equals("bottom"))
                        gravity|= Gravity.BOTTOM;
                }

                // Views that are not TextViews ignore the alignment and still get "OK".
                if (view instanceof TextView)
                    ((TextView) view).setGravity(gravity);
            }
            else if (nodeName.startsWith("scale")){
                // Only ImageViews are changed; an unmatched value leaves the scale type as it is.
                // "end" selects FIT_END, while "fitend" matches nothing.
                if (view instanceof ImageView){
                    value = value.toLowerCase();

                    if (value.equals("matrix")) {
                        ((ImageView) view).setScaleType(ScaleType.MATRIX);
                    }
                    else if (value.equals("fitxy")) {
                        ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                    }
                    else if (value.equals("fitstart")) {
                        ((ImageView) view).setScaleType(ScaleType.FIT_START);
                    }
                    else if (value.equals("fitcenter")) {
                        ((ImageView) view).setScaleType(ScaleType.FIT_CENTER);
                    }
                    else if (value.equals("end")) {
                        ((ImageView) view).setScaleType(ScaleType.FIT_END);
                    }
                    else if (value.equals("center")) {
                        ((ImageView) view).setScaleType(ScaleType.CENTER);
                    }
                    else if (value.equals("centercrop")) {
                        ((ImageView) view).setScaleType(ScaleType.CENTER_CROP);
                    }
                    else if (value.equals("centerinside")) {
                        ((ImageView) view).setScaleType(ScaleType.CENTER_INSIDE);
                    }
                }
            }
            else if (nodeName.equals("backcolor")){
                // Works on any view; the colour is parsed by BitmapUtil.colorFrom.
                view.setBackgroundColor(BitmapUtil.colorFrom(value));
            }
            else if (nodeName.equals("numColumns")){
                // Parsed before the type check, so a bad number is reported even for a view that
                // would not support it.
                int column=Util.getInt(value);

                if (view instanceof GridView)
                    ((GridView) view).setNumColumns(column);
                else
                    return "'numColumns' no suportado para este tipo de objeto";
            }
            else if (nodeName.equals("image") || nodeName.equals("background")){
                // The value is a file name under the external storage path. ImageButton is an
                // ImageView, so both reach the same overload. Relative and linear layouts get a
                // background, and any TextView, Buttons included, gets it as background too.
                if (view instanceof ImageButton) {
                    setImage(context, value, null,(ImageButton)view);
                } else if (view instanceof ImageView) {
                    setImage(context, value, null, (ImageView) view);
                } else if (view instanceof RelativeLayout) {
                    setImage(context, value, (RelativeLayout)view);
                } else if (view instanceof LinearLayout) {
                    setImage(context, value, (LinearLayout)view);
                } else if (view instanceof TextView) {
                    setImage(context, value, (TextView)view);
                } else {
                    return "'imagem/background' no suportado para este tipo de objeto";
                }
            }
            else if (nodeName.equals("x")) {
                // setX and setY place the view in pixels inside its parent.
                int x=Util.getInt(value);
                view.setX(x);
            }
            else if (nodeName.equals("y")) {
                int y=Util.getInt(value);
                view.setY(y);
            }
            else if (nodeName.equals("rect")){
                // Expects "width,height" in pixels; any other count of parts changes nothing.
                String pos[]=value.split(",");

                if (pos.length==2){
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    p.width=Util.getInt(pos[0]);
                    p.height=Util.getInt(pos[1]);
                    view.setLayoutParams(p);
                }
            }
            else if (nodeName.equals("width")){
                // The two keywords select the platform constants; any other value is parsed as
                // pixels.
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                if (value.equals("wrap_content"))
                    p.width= ViewGroup.LayoutParams.WRAP_CONTENT;
                else if (value.equals("match_parent"))
                    p.width= ViewGroup.LayoutParams.MATCH_PARENT;
                else{
                    p.width= Util.getInt(value);
                    view.setLayoutParams(p);
                }
            }
            else if (nodeName.equals("height")){
                // Only pixel heights are handled here; the value goes through Util.getInt.
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                p.height= Util.getInt(value);
                view.setLayoutParams(p);
            }
            else if (nodeName.equals("center_horizontal")) {
                // Only applies when the parent is a RelativeLayout. Otherwise it is ignored and
                // still returns "OK".
                if (view.getParent() instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    view.setLayoutParams(p);
                }
            }
            else return nodeName+" no implementado";
        }
        catch (Exception e) {
            // Exceptions without a message, such as many NullPointerExceptions, are reported by
            // their toString.
            String msg = e.getMessage();
            if (msg==null) msg = e.toString();
            return msg;
        }
        return "OK";
    }

    /**
     * Callback that receives one view to configure.
     */
    public interface CustomView {
        public void configure(View view);
    }

    /**
     * Bitmaps keyed by full path, replaced with an empty table on each loadXML; null before the
     * first load.
     */
    public static Dictionary<String, Bitmap> bitmapCache;

    /**
     * Holds the root container; the document itself is static and shared by all instances.
     */
    public CustomLayout(ViewGroup viewGroup) {
        main=viewGroup;
    }

    /**
     * Selects the screen and, when pagina is given, styles the root container from that child.
     * Needs a successful loadXML first.
     */
    public void Configure(String telaName, String pagina, String loadString) {
        this.telaName = telaName;

        tela = CustomLayout.xml.getElementsByTagName(this.telaName);

        // With zero or several matches tela stays the list of matching elements, so later lookups
        // search those elements rather than one screen's children.
        if (tela.getLength() == 1) {
            tela = tela.item(0).getChildNodes();

            if (pagina != null) {
                // Neither view nor parent is given, so addControl styles main itself.
                addControl(pagina, null, loadString);
            }
        }
    }

    /**
     * Context of the root container, used for every view this class creates.
     */
    public Context getContext(){
        return main.getContext();
    }

    /**
     * Adds view to main and styles it from the current screen.
     */
    public View addControl(String name, View view, String loadString) {
        return addControl(name, view, tela, loadString);
    }
    /**
     * Adds view to the given parent instead of main.
     */
    public View addControl(String name, View view, ViewGroup viewGroup, String loadString) {
        return addControl(name, view, viewGroup, tela, loadString);
    }

    /**
     * Passes a null parent, so a non-null view is added to main.
     */
    public View addControl(String name, View view, NodeList lista, String loadString) {
        return addControl(name, view, null, lista, loadString);
    }

    /**
     * Adds view to viewGroup, or to main when no parent is given, and styles it from the first
     * node in lista named name. With neither view nor parent, main itself is styled and nothing is
     * added. A view whose node is missing is hidden with GONE; main never is.
     */
    public View addControl(String name, View view, ViewGroup viewGroup, NodeList lista, String loadString) {
        boolean root=false;
        if (view == null && viewGroup == null) {
            root = true;
            view = main;
        } else {
            // addView throws IllegalStateException when the view already has a parent, so each
            // view is passed once.
            if (viewGroup != null)
                viewGroup.addView(view);
            else
                main.addView(view);
        }

        // With no list the view is added but gets neither an id nor styling.
        if (lista == null)
            return view;

        // Ids come from the shared counter only for views without one, so ids from inflated
        // layouts are kept.
        if (view != null) {
            if (view.getId()==View.NO_ID)
                view.setId(idCount++);
        }

        for (int i=0;i<lista.getLength();i++){
            Node item=lista.item(i);

            // Only the first matching node is applied; later nodes with the same name are ignored.
            if (item.getNodeName().equals(name)) {
                String status = "addControl(" + telaName + "/" + name + ") ";
                status += makeControl(getContext(), view, item.getChildNodes(), loadString);

                Log.i(Util.APP, status);

                return view;
            }
        }

        //se não achou
        if (!root){
            // Hiding the view keeps controls the theme does not mention off the screen; for
            // example, a button with no matching element is added but GONE.
            Log.d(Util.APP, "addControl(" + telaName + "/" + name + ") invisivel!");
            if (view!=null) view.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Children of the first screen node named name, or null before Configure or when no node
     * matches.
     */
    public NodeList getAttributes(String name){
        if (tela==null)
            return null;

        for (int i=0;i<tela.getLength();i++){
            Node item=tela.item(i);

            if (item.getNodeName().equals(name))
                return item.getChildNodes();
        }
        return null;
    }

    /**
     * Text of the first screen node named name whose lang matches Language or is absent. So with
     * Language "pt_BR", <titulo lang="en"> is passed over for a later <titulo lang="pt_BR">.
     */
    public String getValueString(String name){
        if (tela==null)
            return null;

        for (int i=0;i<tela.getLength();i++){
            Node item=tela.item(i);

            String nodeName = item.getNodeName();
            NamedNodeMap map=item.getAttributes();
            // getAttributes is null for non-element nodes such as text, so those skip the language
            // test.
            if (map != null){
                if (map.getNamedItem("lang") != null){
                    String lang = map.getNamedItem("lang").getTextContent();
                    if (!lang.equals(Language))
                        continue;
                }
            }

            if (nodeName.equals(name))
                return item.getTextContent();
        }
        return null;
    }

    /**
     * A missing value gives 0; otherwise the text is parsed by Util.getInt.
     */
    public int getValueInt(String name){
        String value = getValueString(name);

        if (value == null)
            return 0;
        else
            return Util.getInt(value);
    }

    /**
     * Creates one control on main for each element child of the first element tagged element,
     * anywhere in the document, and logs the combined results. A missing document or element adds
     * nothing.
     */
    public void addButtons(String element, View.OnClickListener listener, String imageLoading){
        if (xml==null)
            return;

        NodeList lista=CustomLayout.xml.getElementsByTagName(element);

        if (lista.getLength() == 0)
            return ;

        // Only the first element with this tag is used; any others are ignored.
        NodeList c = lista.item(0).getChildNodes();

        int len = c.getLength();
        // len is the raw child count, so the logged number includes text and comment nodes.
        String retorno = "AddButton("+element+","+len+")";

        for (int i = 0; i < len; i++) {
            Node item = c.item(i);
            ImageButton control;

            String nodeName = item.getNodeName();
            if (nodeName.equals("#text"))
                continue;
            if (nodeName.equals("#comment"))
                continue;

            // An element with no "type" becomes a clickable ImageButton, as do the listaproduto,
            // categoria and produto types.
            Node getType = item.getAttributes().getNamedItem("type");
            if (getType==null){
                control = createImageButton();

                // Listener and tag are set only when an "id" attribute exists. The tag is "name
                // id" plus " listaScreen" when present; for example, <produto id="12"
                // listaScreen="3"> gives "produto 12 3".
                Node id = item.getAttributes().getNamedItem("id");
                Node listaScreen = item.getAttributes().getNamedItem("listaScreen");

                if (id != null) {
                    String tag=nodeName+" "+id.getNodeValue();

                    if (listaScreen!=null)
                        tag+=" "+listaScreen.getNodeValue();

                    control.setTag(tag);
                    control.setOnClickListener(listener);
                }

                retorno += makeControl(getContext(), control, item.getChildNodes(), imageLoading);
            }
            else{
                // A type not listed in the switch creates no view and adds nothing to the log.
                String type=getType.getTextContent();

                switch (type) {
                    // The button opens UrlActivity with the url and the imgOffline name, or ""
                    // without one, and an empty title. Without a url attribute it gets no
                    // listener.
                    case "url"://Add Url Button
                        ImageButton ibtn=createImageButton();
                        final Node url = item.getAttributes().getNamedItem("url");
                        final Node imgOffline = item.getAttributes().getNamedItem("imgOffline");
                        final String strUrl;
                        final String strImagem;

                        if (url!=null) {
                            strUrl=url.getTextContent();
                            strImagem = imgOffline==null?"":imgOffline.getTextContent();

                            // Values are copied into final locals so the listener can use them
                            // when clicked.
                            ibtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent urlItent = new Intent(main.getContext(), UrlActivity.class);
                                    urlItent.putExtra(UrlActivity.TITULO, "");
                                    urlItent.putExtra(UrlActivity.URI, strUrl);
                                    urlItent.putExtra(UrlActivity.IMAGEM, strImagem);
                                    main.getContext().startActivity(urlItent);
                                }
                            });
                        }

                        retorno += makeControl(getContext(), ibtn, item.getChildNodes(), imageLoading);
                        break;
                    // A plain image with a transparent background and a fresh id, but no click
                    // handling.
                    case "imagem": //Add Image
                        ImageView ip = new ImageView(main.getContext());
                        ip.setBackgroundColor(Color.TRANSPARENT);
                        ip.setId(idCount++);
                        main.addView(ip);

                        retorno += makeControl(getContext(), ip, item.getChildNodes(), imageLoading);
                        break;
                    case "listaproduto":// image
                    case "categoria":// image
                    case "produto":// image
                        control = createImageButton();

                        Node id = item.getAttributes().getNamedItem("id");
                        Node listaScreen = item.getAttributes().getNamedItem("listaScreen");

                        if (id != null) {
                            String tag=nodeName+" "+id.getNodeValue();

                            if (listaScreen!=null)
                                tag+=" "+listaScreen.getNodeValue();

                            control.setTag(tag);
                            control.setOnClickListener(listener);
                        }

                        retorno += makeControl(getContext(), control, item.getChildNodes(), imageLoading);
                        break;
                }
            }
        }

        Log.i(Util.APP, retorno);
    }

    /**
     * Each new button gets the next shared id and is added to main right away, so buttons appear
     * in document order.
     */
    private ImageButton createImageButton(){
        ImageButton control = new ImageButton(main.getContext());
        control.setBackgroundColor(Color.TRANSPARENT);
        control.setId(CustomLayout.idCount++);
        main.addView(control);
        return control;
    }

    /**
     * Styles view, or main when null, from the screen node named name. Unlike addControl, a
     * missing node leaves the view unchanged and returns "".
     */
    public String setAttributes(View view, String name, String loadString) {
        if (view==null){
            view=main;
        }
        NodeList atts = getAttributes(name);
        return makeControl(getContext(), view, atts, loadString);
    }
}
