/*
 * Encodes a value by passing it, with its context cast to ObjectEncoderContext, to a static
 * JsonDataEncoderBuilder method; one shared instance is exposed.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class a implements ObjectEncoder {

  public static final a a = new a();

  private a() {}

  @Override
  public final void encode(Object value, Object context) {
    JsonDataEncoderBuilder.access$2500(value, (ObjectEncoderContext) context);
    throw null;
  }
}
