package app.collage.picker.model;

/** Posted on EventBus when a purchase changes the picker's limits. */
public class PurchaseEvent {
}
