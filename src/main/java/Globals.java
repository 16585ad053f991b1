public class Globals extends GlobalState {
}
