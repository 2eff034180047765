package android.databinding;

/**
 * The component that the data binding compiler generates to hand binding adapters to bindings; the
 * app has no instance binding adapters, so it has no methods.
 */
public interface DataBindingComponent {
}
