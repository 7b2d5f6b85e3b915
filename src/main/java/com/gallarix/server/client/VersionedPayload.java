/*
 * Field-free VersionedObject that PolicyApiClient uses as its request input type.
 */
package com.gallarix.server.client;

import com.gallarix.core.server.apis.VersionedObject;

public class VersionedPayload implements VersionedObject {
}
