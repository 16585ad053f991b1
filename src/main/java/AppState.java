public class AppState extends GlobalState {
}
