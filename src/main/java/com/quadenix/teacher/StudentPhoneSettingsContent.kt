/*
 * Draws two settings rows, a phone field and a password field with a divider between them, inside
 * the caller's column. Each field writes its edits straight back into the MutableState the caller
 * passes in. The caller owns both states and reads them later; this composable keeps no state of
 * its own.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

@Composable
internal fun ColumnScope.StudentPhoneSettingsContent(
    phone: MutableState<String>,
    password: MutableState<String>
) {
    run {
        Box(modifier = Modifier.padding(horizontal = layoutDp(18), vertical = layoutDp(14)), contentAlignment = Alignment.TopStart) {
            // The phone value keeps only digits and then the first 11 of them, so pasting "+86 138
            // 0013 8000" gives the digits "8613800138000", which are cut to "86138001380".
            OutlinedTextField(
                value = phone.value,
                onValueChange = { value -> phone.value = value.filter(Char::isDigit).take(11) },
                modifier = Modifier.fillMaxWidth(),
                label = phoneFieldLabel(),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                singleLine = true
            )
        }
        // The divider sits between the two padded boxes, and both boxes use the same padding.
        SettingsDivider()
        Box(modifier = Modifier.padding(horizontal = layoutDp(18), vertical = layoutDp(14)), contentAlignment = Alignment.TopStart) {
            // The password is stored exactly as typed and only shown masked through
            // PasswordVisualTransformation, while the Password keyboard type asks for a
            // password-style keyboard.
            OutlinedTextField(
                value = password.value,
                onValueChange = { value -> password.value = value },
                modifier = Modifier.fillMaxWidth(),
                label = passwordFieldLabel(),
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                singleLine = true
            )
        }
    }
}
