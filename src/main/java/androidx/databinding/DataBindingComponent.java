package androidx.databinding;

/**
 * The binding component type the binding classes take; empty because the app declares no
 * instance binding adapters.
 */
public interface DataBindingComponent {
}
