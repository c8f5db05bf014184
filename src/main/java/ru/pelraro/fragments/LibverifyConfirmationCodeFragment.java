package ru.pelraro.fragments;

import ru.pelraro.registration.ui.ConfirmationCodeFragment;

/**
 * Code confirmation chosen when the registration answer asks for phone verification through the
 * verification library ("need_use_lib_verify"); no such library is bundled, so the code the user
 * receives is entered and checked as in the standard confirmation screen.
 */
public class LibverifyConfirmationCodeFragment extends ConfirmationCodeFragment {
}
