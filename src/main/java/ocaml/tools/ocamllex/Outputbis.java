package ocaml.tools.ocamllex;

// The -ml writer, which is not here.
final class Outputbis extends Module {
}
