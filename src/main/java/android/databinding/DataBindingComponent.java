// What the data-binding compiler would generate for this app: the component interface that
// carries instance binding adapters. This app declares none, so it is empty.
package android.databinding;

public interface DataBindingComponent {
}
