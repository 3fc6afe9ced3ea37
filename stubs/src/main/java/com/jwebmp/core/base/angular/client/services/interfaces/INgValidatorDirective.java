// Stand-in for JWebMP's INgValidatorDirective (not served here): marks a directive that applies a validator (see @NgValidator).
package com.jwebmp.core.base.angular.client.services.interfaces;

public interface INgValidatorDirective<J>
{
}
