// What the data-binding compiler would generate for this app: the app-level mapper that
// DataBindingUtil instantiates, merging the app module's mapper (and, through its
// collectDependencies, the adapters library's).
package android.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new br.com.calvovio.comanda1.DataBinderMapperImpl());
    }
}
